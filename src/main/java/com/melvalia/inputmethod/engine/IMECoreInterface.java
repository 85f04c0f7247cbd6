/*
 * Wraps a native prediction library that is loaded once per process and reached through a lazily
 * created singleton. Language setup (loadLanguage, applyInputMethod) resets the native kernel and
 * selects a language, layouts and options; after that, getCandidates, the touch methods and
 * postProcessText turn typed or swiped input into candidate words. Shared state ties the calls
 * together: inputMode records how well the last native call matched, and candidateFlags holds
 * per-candidate flags that stay index-aligned with the last returned word list. Most public
 * methods are synchronized on the instance, so native calls from different threads run one at a
 * time.
 */
package com.melvalia.inputmethod.engine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.imecontrol.ComposingTextTracker;
import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.imecontrol.SuggestedWords;
import com.melvalia.inputmethod.keyboard.Keyboard;
import com.melvalia.inputmethod.vietnamese.VietnameseEngine;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.SpacingAndPunctuations;
import com.melvalia.inputmethod.theme.StoragePaths;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IMECoreInterface {
    private static final String TAG = "IMECoreInterface";
    // 0: invalid, 1: raw, 2: partial, 3: full
    private int inputMode = 0;
    /**
     * Per-candidate flags from the native side, filled by nativeGetCandidateFlags after each
     * fetch; slot i belongs to the candidate at index i, which is why reordering candidates must
     * move these too.
     */
    private int[] candidateFlags = new int[50];
    /**
     * A non-empty buffer makes fetchPredictions use the correction variant of the native call,
     * which also receives correctionBuffer.
     */
    private StringBuilder composingBuffer = new StringBuilder();
    private byte[] correctionBuffer = new byte[32];
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile IMECoreInterface instance;

    private boolean debugMode = false;

    private Locale locale;
    /**
     * Handed to the native side in nativeSetInputMethod.
     */
    private final Context context = HitapApp.initConfig();
    private VietnameseEngine vietnameseEngine = new VietnameseEngine();

    // Load the native engine library.
    static {
        // Runs when the class is first initialized, before any native method can be called.
        System.loadLibrary("ime_adapter");
    }

    private IMECoreInterface() {
        // Vietnamese rules are loaded up front because buildVietnameseText relies on the engine's
        // normalizeWord.
        vietnameseEngine.loadRules(false);

        // engineBridge is final, so it must be set here, before nativeInitKernel and before any
        // caller can reach setResultListener or setInputText.
        engineBridge = new DictFileRemover(this);

        String dataDir = StoragePaths.getInstance().getDataDir();

        // The "urd" subdirectory of the data directory is created before the kernel starts with
        // that data directory; mkdir's result is not checked.
        File file = new File(dataDir + "/urd");
        if (!file.exists()) {
            file.mkdir();
        }

        nativeInitKernel(dataDir);
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock keeps two racing threads from each building one.
     */
    public static IMECoreInterface getInstance() {
        if (instance == null) {
            synchronized (IMECoreInterface.class) {
                if (instance == null) {
                    instance = new IMECoreInterface();
                }
            }
        }
        return instance;
    }

    /**
     * Feeds extra words for a language to the native engine from "<libsDir>/<language>.iw", one
     * word per line. The file is decoded as UTF-16. A missing file means no words are added. Read
     * errors are printed and stop the loop, and the finally block closes the reader in every case.
     */
    private void readToNativeAddExtraWord(final String language) {
        LogUtils.info("IMECoreInterface.readToNativeAddExtraWor", "language:" + language + "-----------------------------");
        String filePath = StoragePaths.getInstance().getLibsDir() + "/" + language + ".iw";
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        LogUtils.info("IMECoreInterface.readToNativeAddExtraWor", "filePath:" + file.getAbsolutePath() + "-----------------------------");
        BufferedReader br = null;
        try {
            FileInputStream inStream = new FileInputStream(file);
            InputStreamReader in = new InputStreamReader(inStream, "UTF-16");
            br = new BufferedReader(in);
            String word;
            while ((word = br.readLine()) != null){
                LogUtils.info("IMECoreInterface.readToNativeAddExtraWor", "word:" + word + "-----------------------------");
                nativeAddExtraWord(word);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get text suggestions from native engine.
     *
     * @param controller controller
     * @param tracker  tracker with data
     * @param inputStyle
     * @return a list of SuggestedWord
     */
    public synchronized ArrayList<SuggestedWords.SuggestedWord> getCandidates(InputController controller,
                                                                              ComposingTextTracker tracker,
                                                                              int inputStyle) {

        // Candidates go into ret only when the mode checks below pass; otherwise the list stays
        // empty.
        ArrayList<SuggestedWords.SuggestedWord> ret = new ArrayList<SuggestedWords.SuggestedWord>();

        String typedString = tracker.getText();
        if (typedString == null){
            typedString = "";
        }
        // May replace the typed text with the wider text before the cursor; see
        // adjustComposingText.
        typedString = adjustComposingText(typedString, controller);

        boolean isAllUpper = tracker.isAllUpperCase();
        int optFlags = 0;

        if (isAllUpper) {
            // Bit 8 tells the native side the composing text is all upper case; loadLanguage also
            // uses 8 as the option value for Hindi.
            optFlags |= 8;
        }

        List<String> words = new ArrayList<String>();
        // The whole adjusted string counts as typed, so none of it is treated as a completion.
        fetchPredictions(typedString, typedString.length(), optFlags, words);

        CharSequence previousWord = controller.getTextBeforeCursor(2, 0);
        // True when two characters precede the cursor and the first is not a space, for example
        // "k." but not " k" or a single "k".
        boolean hasFullPreviousWord = !TextUtils.isEmpty(previousWord) && previousWord.length() == 2 && ' ' != previousWord.charAt(0);

        // fetchPredictions has just set the mode: mode 2 (partial match) always shows candidates,
        // while mode 3 (full match) shows them only after a full previous word and with input
        // style 3 or 5.
        if (getInputMode() == 2 || (hasFullPreviousWord
                && getInputMode() == 3 && (inputStyle == 3 || inputStyle == 5))) {

            if (ThemeManager2.getInstance().isHindiSelected() && words.size() > 1) {
                //找到第一个非英文单词，将其移到首位.
                int firstNonEnglishWordIdx = 0;
                for (int i = 0; i < words.size(); i++) {
                    // matches() tests the whole word, so only strings of ASCII letters count as
                    // English; the empty string counts too.
                    boolean isEnglishWord = words.get(i).matches("^[a-zA-Z]*");
                    if (!isEnglishWord) {
                        firstNonEnglishWordIdx = i;
                        break;
                    }
                }
                // An index of 0 means either the first word is already non-English or every word
                // is English, and nothing moves.
                if (firstNonEnglishWordIdx > 0) {
                    String temp = words.remove(firstNonEnglishWordIdx);
                    words.add(0, temp);
                    int tempFlag = candidateFlags[firstNonEnglishWordIdx];
                    // Flags are shifted like the words so they stay aligned: words [a, b, x] with
                    // flags [f0, f1, f2] and x non-English become [x, a, b] and [f2, f0, f1].
                    System.arraycopy(candidateFlags, 0, candidateFlags, 1, firstNonEnglishWordIdx);
                    candidateFlags[0] = tempFlag;
                }
            }

            LogUtils.debug(TAG, words.toString());
            for (int i = 0; i < words.size(); i++) {
                String word = words.get(i);
                if (!TextUtils.isEmpty(word)) {
                    // The list index i is reused as the candidate's position, and its flag is read
                    // from the same index.
                    ret.add(new SuggestedWords.SuggestedWord(word, "", i, 0, getCandidateFlagAt(i)));
                }
            }
        } else {
            // With no candidates shown, modes 3 and 1 fall back to raw mode 1, while modes 0 and 2
            // are left unchanged.
            if (getInputMode() == 3
                    || getInputMode() == 1) {
                setInputMode(1);
            }
        }
        return ret;
    }

    /**
     * Check if it is available for prediction.
     *
     * @param input      the string to predict
     * @param typedCount the length of typed string, the rest of the string
     *                   will be regarded as completions after prediction
     */
    private boolean isPredictionAvailable(String input, int typedCount) {

        // Empty input, or a typed length longer than the input, gives no prediction.
        if (TextUtils.isEmpty(input) || typedCount > input.length()) {
            return false;
        }

        // Mode 0 is set when applyInputMethod fails, so no language is ready.
        if (getInputMode() == 0) return false;

        //判断是否是可以处理的语言
        String currentSelectedLanguage = KeyboardProperties.CurLanguage.getValue();
        if (!ThemeManager2.isLayoutEnabled(currentSelectedLanguage)) return false;

        return true;
    }

    /**
     * Fetch candidates.
     *
     * @param input       the string to predict
     * @param typedLen    length of typed string
     * @param softOptions option flags send to native
     * @param words       receives the candidates
     */
    private int fetchPredictions(String input, int typedLen, int softOptions, @NonNull List<String> words) {
        // Option 64 is cleared before every fetch, including fetches that end in the early return
        // below.
        resetOptionFlags(-1);

        //check if prediction is available
        if (!isPredictionAvailable(input, typedLen)) {
            return -1;
        }

        // Fixed 50 slots, matching the size of candidateFlags; slots the native side leaves
        // unfilled stay null and are skipped.
        String[] candidates = new String[50];
        int selectionOffset = -1;

        if (getComposingBuffer().length() > 0) {
            selectionOffset = nativeGetPredictiveCandidatesWithCorrection(input, getComposingBuffer().toString(), getCorrectionBuffer(), typedLen,
                    0, softOptions, candidates);
            nativeGetCandidateFlags(candidateFlags);
        } else {
            selectionOffset = nativeGetPredictiveCandidates(input, typedLen, 0, softOptions, candidates);
            nativeGetCandidateFlags(candidateFlags);
        }

        // The native return value sets the mode: an offset equal to typedLen gives mode 3, any
        // smaller non-negative offset gives mode 2, and a negative one gives mode 1.
        if (selectionOffset == typedLen) {
            setInputMode(3);
        } else if (selectionOffset >= 0) {
            setInputMode(2);
        } else {
            setInputMode(1);
        }

        if (selectionOffset >= 0) {
            final int mutationCountLimit = 32;

            // More than 32 typed characters past the offset keep the user's text instead of the
            // native candidates; for example typedLen 40 and offset 5 gives 35, so only
            // input.substring(5, 40) is added.
            if (typedLen - selectionOffset <= mutationCountLimit) {
                for (int i = 0; i < candidates.length; i++) {
                    if (candidates[i] != null) {
                        words.add(candidates[i]);
                    }
                }
                appendVersionIfMarked(input, typedLen, words);
            } else {
                //mutations > limit, keep user's input instead of native candidates.
                words.add(input.substring(selectionOffset, typedLen));
            }
        }

        // Returns -1 when prediction is not available, otherwise the native offset, which may also
        // be negative.
        return selectionOffset;
    }

    /**
     * When the typed text ends with the fixed pin (compared ignoring case), the native version
     * string is added to the candidate list.
     */
    private void appendVersionIfMarked(String input, int typedLen, @NonNull List<String> words) {
        //debug版本的验证码
        final String debugPin = "OXOXOOXX";

        // if we have entered pin of debug version, show the versions
        if (typedLen >= debugPin.length() &&
                input.substring(typedLen - debugPin.length(), typedLen).equalsIgnoreCase(debugPin)) {
            // The version string goes second, or first when there are no other candidates, so the
            // top candidate keeps its place.
            words.add(words.isEmpty() ? 0 : 1, nativeGetVersions());
        }
    }

    /**
     * 获取 输入的 String 对应的可用的word
     *
     * @param input       the string to predict
     * @param count       number of candidates to fetch
     * @param softOptions option flags send to native
     * @return candidates, or null if prediction is not available
     */
    @Nullable
    private List<String> fetchRawCandidates(String input, int count, int softOptions) {
        //reset option flags
        resetOptionFlags(-1);

        //check if prediction is available
        if (!isPredictionAvailable(input, input.length())) {
            return null;
        }

        String[] candidates = new String[count];
        // The returned offset is ignored here and the input mode is not changed, unlike
        // fetchPredictions.
        int selectionOffset = nativeGetPredictiveCandidates(input, input.length(), 0, softOptions, candidates);
        // Empty only when count is 0. Otherwise the list has count entries, some of which may be
        // null.
        if (candidates.length == 0) return null;

        ArrayList<String> result = new ArrayList<String>();

        // All count slots are copied, so the list can hold null entries; callers must check each
        // one.
        Collections.addAll(result, candidates);

        return result;
    }

    /**
     * Decides which text is sent for prediction. Korean and Hindi keep the tracker text as it is.
     * Otherwise, up to 40 characters before the cursor are read, and the character just before the
     * composing text is checked.
     */
    private String adjustComposingText(String input, InputController controller) {
        if (controller == null) {
            return input;
        }
        //对韩国语 和印地语特殊处理
        String languageType = KeyboardProperties.CurLanguage.getValue();

        if ("ko_KR".equals(languageType) || ThemeManager2.getInstance().isHindiSelected()) {
            return input;
        }
        //取出40个字符
        CharSequence outerText = controller.getTextBeforeCursor(40, 0);
        if (TextUtils.isEmpty(outerText)) {
            outerText = "";
        }
        //find end of last word;
        int lastLetterIndex = outerText.length() - input.length() - 1;
        if (lastLetterIndex >= 0) {
            char c = outerText.charAt(lastLetterIndex);
            if (SpacingAndPunctuations.getInstance().isWordSeparator(c)){
                input = outerText.toString();
            }
        } else {
            // When the text before the cursor is not longer than the input, the input is also
            // replaced by that text.
            input = outerText.toString();
        }
        return input;
    }

    /**
     * Do native initialization to specific language.
     *
     * @param languageType language type
     */
    public synchronized void loadLanguage(String languageType, String[] layouts) {
        // The kernel is released before loading so that the previous language's native state is
        // dropped first.
        releaseKernel();

        // "pt_BR" gives the locale pt-BR and "fr" gives fr; only the first two parts are used.
        String[] splits = languageType.split("_");
        if (splits.length > 1)
            locale = new Locale(splits[0], splits[1]);
        else
            locale = new Locale(splits[0]);
        boolean loaded;
        // A two-letter code is widened to a full tag: "en" becomes "en_US" and "fr" becomes
        // "fr_FR".
        if (languageType.length() == 2) {
            if ("en".equals(languageType))
                loaded = applyInputMethod("en_US", layouts);
            else
                loaded = applyInputMethod(languageType + "_" + languageType.toUpperCase(Locale.ENGLISH), layouts);

            if (loaded) {
                nativeSetOptions(0);
            }
        } else if (ThemeManager2.getInstance().isHindiSelected()) {
            loaded = applyInputMethod(languageType, layouts);

            if (loaded) {
                // Hindi gets option value 8; every other language gets 0.
                nativeSetOptions(8);
            }
        } else {
            loaded = applyInputMethod(languageType, layouts);
            if (loaded) {
                nativeSetOptions(0);
            }
        }

        // Option 1 is set from the CapacityError preference, but only when the native side
        // accepted the language.
        if (loaded) {
            if (KeyboardProperties.CapacityError.getValue()) {
                nativeSetOption(1, 1);
            } else {
                nativeSetOption(1, 0);
            }
        }
    }

    /**
     * @see DictFileRemover
     */
    public void setResultListener(CandidateCallback listener) {
        engineBridge.setListener(listener);
    }

    /**
     * @see DictFileRemover
     */
    private final DictFileRemover engineBridge;

    /**
     * @see DictFileRemover
     */
    public synchronized void setInputText(String language) {
        // Hands the language to the bridge; see DictFileRemover.
        engineBridge.scheduleDelete(language);
    }

    /**
     * @see DictFileRemover
     * @see #setInputText(String)
     */
    synchronized int convertText(String key) {
        // Synchronized on the instance, so this native call cannot overlap other synchronized
        // engine calls.
        return nativeCovertData(key);
    }

    /**
     * select the word, and correct system word library
     *
     * @param word selected word
     */
    public synchronized void confirmWord(String word) {
        //delete rest composing text
        if (getComposingBuffer().length() > 0) {
            // Deletes from 0 to length - 1, so the last character of the buffer stays.
            getComposingBuffer().delete(0, getComposingBuffer().length() - 1);
        }

        nativeConfirmWord(word);
        // After a word is committed the engine goes back to raw mode.
        setInputMode(1);
    }

    /**
     * post-process composing text for specific languages
     *
     * @param languageType language type
     * @param controller
     * @param tracker      composing tracker
     * @param preFix       previous composing text
     * @param isDelete     if this is deleting
     */
    public synchronized CharSequence postProcessText(String languageType, InputController controller, ComposingTextTracker tracker,
                                                     String preFix, boolean isDelete) {

        // Only Korean, Hindi and Vietnamese are changed; other languages, and any handler that
        // returns null, give preFix back unchanged.
        CharSequence processedText = preFix;

        //韩语、印地语、越南语需要单独处理
        if ("ko_KR".equals(languageType)) {
            processedText = composeSyllables(preFix);
        } else if (ThemeManager2.getInstance().isHindiSelected()) {
            processedText = pickSuggestion(preFix, tracker);
        } else// 处理越南语输入
            if ("vi_VN".equals(languageType)) {
                processedText = buildVietnameseText(preFix, controller, isDelete);
            }

        return processedText == null ? preFix : processedText;
    }

    /**
     * Compose chain of jamos into syllables
     */
    private String composeSyllables(String cjamos) {
        // The native side composes the jamo sequence into syllables.
        return nativeCjamos2Syllables(cjamos);
    }

    /**
     * Pick suitable word as suggestion for hindi
     *
     * @param preFix
     * @param tracker
     * @return
     */
    private String pickSuggestion(String preFix, ComposingTextTracker tracker) {
        // Asks for up to 5 raw candidates, with flag 8 when the tracker text is all upper case.
        List<String> wordSet = fetchRawCandidates(preFix, 5, tracker.isAllUpperCase() ? 8 : 0);

        String suggestion = null;

        if (wordSet != null) {
            boolean isEnglishWord = false;
            // With two or more candidates, the first non-null one that is not purely ASCII letters
            // wins; if none qualifies, the first entry is used even when it is null.
            if (wordSet.size() > 1) {
                for (int i = 0; i < wordSet.size(); i++) {
                    String candidate = wordSet.get(i);
                    if (candidate != null) {
                        isEnglishWord = candidate.matches("^[a-zA-Z]*");
                        if (!isEnglishWord) {
                            suggestion = candidate;
                            break;
                        }
                    }
                }

                if (suggestion == null) {
                    //no non-english word, use the first one
                    suggestion = wordSet.get(0);
                }
            } else if (wordSet.size() == 1) {
                //return only item
                suggestion = wordSet.get(0);
            }
        }
        return suggestion;
    }

    /**
     * 处理越南语输入.
     *
     * @param preFix     composing text
     * @param controller
     * @param isDelete   if this is deleting
     * @return
     */
    private String buildVietnameseText(String preFix, InputController controller, boolean isDelete) {
        // Builds the Vietnamese word from the controller's typed prefix, not from preFix alone.
        String wordBuilding = null;

        String typedPrefix = controller.getTypedPrefix();

        // deleting char
        if (isDelete) {
            if (!TextUtils.isEmpty(typedPrefix)) {
                // On delete the last character of the typed prefix is dropped; an empty or null
                // prefix gives null.
                wordBuilding = typedPrefix.substring(0, typedPrefix.length() - 1);
            }
        } else {
            // Only the last character of preFix is new, so preFix must not be empty, since
            // charAt(-1) would throw; for example, prefix "vie" and preFix ending in "t" gives
            // "viet" before normalizing.
            String fullWord = typedPrefix + preFix.charAt(preFix.length() - 1);
            wordBuilding = vietnameseEngine.normalizeWord(fullWord, preFix);
        }
        return wordBuilding;
    }

    /**
     * Get contacts info
     *
     * @param maxIdx index of the candidate
     * @return
     */
    public synchronized ArrayList<SuggestedWords.SuggestedWord> getContactSuggestions(int maxIdx) {
        ArrayList<SuggestedWords.SuggestedWord> ret = new ArrayList<SuggestedWords.SuggestedWord>();
        List<String> mSuggestedNames = new ArrayList<String>();

        // In debug mode a fixed sample list is shown instead of real contact data.
        if (debugMode) {
            mSuggestedNames.add("phone:12312312312");
            mSuggestedNames.add("phone2:4231123123");
            mSuggestedNames.add("email:user@mail.example");
            mSuggestedNames.add("phone3:user@12312dfsdf");
            mSuggestedNames.add("email2:sdfasdf");
            mSuggestedNames.add("email3:user@bngmfgdh");
            mSuggestedNames.add("phone4:user@bngmfgdh");
        } else {
            // The candidate's flag slot holds the contact id, so this depends on the flags from
            // the most recent fetch.
            int contactId = candidateFlags[maxIdx];
            String[] contactFields = new String[5];
            // The native side fills the five-slot array; only slots 2 and 3 (phones) and 4 (email)
            // are shown, each with a label prefix.
            int contacts = readContact(contactId, contactFields);

            if (contacts > 0) {
                if (!TextUtils.isEmpty(contactFields[2])) {
                    mSuggestedNames.add("phone:" + contactFields[2]);
                }
                if (!TextUtils.isEmpty(contactFields[3])) {
                    mSuggestedNames.add("phone2:" + contactFields[3]);
                }
                if (!TextUtils.isEmpty(contactFields[4])) {
                    mSuggestedNames.add("email:" + contactFields[4]);
                }
            }
        }

        for (int i = 0; i < mSuggestedNames.size(); i++) {
            String word = mSuggestedNames.get(i);
            if (!TextUtils.isEmpty(word)) {
                // Empty entries are skipped, but the index i still counts them.
                ret.add(new SuggestedWords.SuggestedWord(word, "", i, 10));
            }
        }

        return ret;
    }

    /**
     * Read contact fields
     */
    private int readContact(int srcId, String[] mContactFields) {
        return nativeConfirmContact(srcId, mContactFields);
    }

    public synchronized native void nativeEmptyContacts();

    /**
     * Import contacts.
     *
     * @param contacts    contacts
     * @param contactSize size of contacts
     */
    public synchronized void importContacts(ContactInfo[] contacts, int contactSize) {

        int[] contactsIds = new int[contactSize];
        String[] fullNameList = new String[contactSize];
        String[] nickList = new String[contactSize];
        String[] phoneNumberList = new String[contactSize];
        String[] emailAddressList = new String[contactSize];
        String[] noteList = new String[contactSize];
        for (int i = 0; i < contactSize; i++) {
            contactsIds[i] = contacts[i].contactId;

            //trim name
            if (contacts[i].fullName == null) {
                fullNameList[i] = "";
            } else if (contacts[i].fullName.length() > 32) {
                // indexOf > 0 means a separator at position 0 does not trigger the split.
                if (contacts[i].fullName.indexOf(' ') > 0) {
                    String tmp[] = contacts[i].fullName.split(" ");
                    if (tmp.length == 0) {
                        fullNameList[i] = "";
                    } else if (tmp.length == 1) {
                        fullNameList[i] = tmp[0];
                    } else {
                        fullNameList[i] = tmp[0] + " " + tmp[tmp.length - 1];
                    }

                } else if (contacts[i].fullName.indexOf('.') > 0) {
                    String tmp[] = contacts[i].fullName.split("\\.");
                    if (tmp.length == 0) {
                        fullNameList[i] = "";
                    } else if (tmp.length == 1) {
                        fullNameList[i] = tmp[0];
                    } else {
                        fullNameList[i] = tmp[0] + "." + tmp[tmp.length - 1];
                    }
                } else {
                    fullNameList[i] = contacts[i].fullName;
                }
            } else {
                fullNameList[i] = contacts[i].fullName;
            }

            if (contacts[i].nickname == null) {
                nickList[i] = "";
            } else {
                nickList[i] = contacts[i].nickname;
            }

            if (contacts[i].phoneNumber == null) {
                phoneNumberList[i] = "";
            } else {
                phoneNumberList[i] = contacts[i].phoneNumber;
            }

            if (contacts[i].emailAddress == null) {
                emailAddressList[i] = "";
            } else {
                emailAddressList[i] = contacts[i].emailAddress;
            }

            if (contacts[i].note == null) {
                noteList[i] = "";
            } else {
                noteList[i] = contacts[i].note;
            }
        }

        // The six arrays are index-aligned: slot i of each belongs to contact i.
        nativeImportContacts(contactsIds, fullNameList, nickList, phoneNumberList, emailAddressList, noteList, contactSize);
    }

    private synchronized StringBuilder getComposingBuffer() {
        return composingBuffer;
    }

    private synchronized byte[] getCorrectionBuffer() {
        return correctionBuffer;
    }

    /**
     * An index outside the 50 slots is caught and reads as 0.
     */
    public synchronized int getCandidateFlagAt(int i) {
        int ret = 0;

        try {
            ret = candidateFlags[i];
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * get current input mode
     *
     * @return input mode
     */
    public int getInputMode() {
        return inputMode;
    }

    /**
     * Set input mode
     *
     * @param newMode set the mode
     */
    public void setInputMode(int newMode) {
        this.inputMode = newMode;
    }

    /**
     * free native reference resources
     */
    public synchronized void releaseKernel() {
        nativeDeInitKernel();
    }

    /**
     * set current input Method
     *
     * @param languageType language
     * @param layouts input method
     */
    public synchronized boolean applyInputMethod(String languageType, String[] layouts) {
        // Layouts are flattened by packStrings into one char array; a null layouts array is passed
        // as null.
        boolean result = nativeSetInputMethod(languageType, layouts != null ? packStrings(layouts) : null, context);
        if (!result) {
            setInputMode(0);
        } else {
            recordLibraryVersion(languageType);

            readToNativeAddExtraWord(languageType);
            setInputMode(1);
        }
        return result;
    }

    private void recordLibraryVersion(String languageType) {
        String libVersion = nativeGetVersions();
        LogUtils.info(TAG, languageType + ":" + libVersion);
        if (!TextUtils.isEmpty(libVersion)) {
            // Only the last "/"-separated segment is stored, for example "a/b/c" stores "c", under
            // a key formatted with the language.
            String[] tmp = libVersion.split("/");
            KeyboardProperties.lan_lib_version
                    .formatKey(languageType)
                    .setValueAndApply(tmp[tmp.length - 1]);
        }
    }

    /**
     * Flattens the strings into one char array: each string is followed by '\0', and one more '\0'
     * ends the array. For example ["ab", "c"] gives 6 chars: a, b, \0, c, \0, \0. Null entries are
     * replaced with "" in the caller's array itself.
     */
    private char[] packStrings(String[] strings) {
        int alloc = 0;
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i] == null ? "" : strings[i];
            alloc += strings[i].length() + 1;
        }
        // The extra slot holds the final terminator written after the loop.
        alloc += 1;
        char[] chars = new char[alloc];

        int base = 0;
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i] == null ? "" : strings[i];
            for (int j = 0; j < strings[i].length(); j++) {
                chars[base] = strings[i].charAt(j);
                base += 1;
            }
            chars[base++] = '\0';
        }
        chars[base++] = '\0';

        return chars;
    }

    public synchronized boolean isBreakBySpace() {
        return nativeIsBreakBySpace();
    }

    // kernel methods
    private native int nativeSetKeyboardDatabase(Keyboard db);

    /**
     * Passes the current keyboard to the native side for touch decoding.
     */
    public synchronized void setKeyboard(Keyboard keyboard) {
        nativeSetKeyboardDatabase(keyboard);
    }

    public synchronized void onTouchStart(int bitFlag, float[] x, float[] y, int[] key, String
            prevWord, int prevNonEnglishFlag, int wordFlag, int roundCnt) {
        nativeTouchStart(bitFlag, x, y, key, prevWord, prevNonEnglishFlag, wordFlag, roundCnt);
    }

    /**
     * Decodes a touch move into up to 50 candidates, appended to words, and refreshes
     * candidateFlags. A non-negative index sets mode 2. A negative index sets mode 1 and adds the
     * placeholder "Please retry".
     */
    public synchronized int onTouchMove(int flag, float[] x, float[] y, int[] touched, @NonNull List<String> words) {
        String results[] = new String[50];
        int idx = nativeTouchMove(flag, x, y, touched, results);
        nativeGetCandidateFlags(candidateFlags);
        LogUtils.debug(TAG, "move:" + Arrays.toString(results));
        if (idx >= 0) {
            setInputMode(2);
        } else {
            setInputMode(1);
        }
        if (idx >= 0) {
            if (results.length > 0) {
                for (int i = 0; i < results.length; i++) {
                    if (results[i] != null) {
                        words.add(results[i]);
                    }
                }
            }
        } else {
            words.add("Please retry");
        }

        return idx;
    }

    /**
     * Same as onTouchMove for the end of a touch: it fills words, refreshes candidateFlags and
     * sets the mode from the sign of the returned index.
     */
    public synchronized int onTouchEnd(int flag, float[] x, float[] y, int[] touched, @NonNull List<String> words) {
        String results[] = new String[50];
        int idx = nativeTouchEnd(flag, x, y, touched, results);
        nativeGetCandidateFlags(candidateFlags);
        if (idx >= 0) {
            setInputMode(2);
        } else {
            setInputMode(1);
        }
        LogUtils.debug(TAG, "end:" + Arrays.toString(results));

        if (idx >= 0) {
            if (results.length > 0) {
                for (int i = 0; i < results.length; i++) {
                    if (results[i] != null) {
                        words.add(results[i]);
                    }
                }
            }
        } else {
            words.add("Please retry");
        }

        return idx;
    }

    /**
     * Always clears native option 64, whatever value is passed in.
     */
    public synchronized boolean resetOptionFlags(int flags) {
        return nativeSetOption(64, 0);
    }

    private native void nativeInitKernel(String dataDir);
    private native void nativeDeInitKernel();
    private native int nativeConfirmWord(String confirmWord);
    private native int nativeConfirmContact(int candidateId, String[] names);
    private native int nativeGetCandidateFlags(int[] flags);
    private native int nativeGetPredictiveCandidates(String input, int typedLen, int userData, int softOptions, String[] candidats);
    private native int nativeGetPredictiveCandidatesWithCorrection(String input, String dic, byte[] status, int typedLen, int userData, int softOptions, String[] candidates);
    private native int nativeTouchStart(int bitFlag, float[] x, float[] y, int[] key, String prevWord, int prevNonEnglishFlag, int wordFlag, int roundCnt);
    private native int nativeTouchMove(int flag, float[] x, float[] y, int[] touched, String[] words);
    private native int nativeTouchEnd(int flag, float[] x, float[] y, int[] touched, String[] words);
    private native boolean nativeIsBreakBySpace();
    private native String nativeGetVersions();
    private native int nativeAddExtraWord(String word);
    private native int nativeCovertData(String key);
    private native String nativeCjamos2Syllables(String cjamos);
    private native void nativeImportContacts(int[] contactsIds,
                                             String[] fullNameList,
                                             String[] nickList,
                                             String[] phoneNumberList,
                                             String[] emailAddressList,
                                             String[] noteList,
                                             int contactSize);
    private native boolean nativeSetInputMethod(String name, char[] layouts, Context context);

    private native boolean nativeSetOption(int key, int value);
    private native boolean nativeSetOptions(int value);

    /**
     * Tests bit value 4 of a candidate flag, for example 6 gives true and 3 gives false.
     */
    public static boolean hasBit4Flag(int flag) {
        return ((flag & 4) == 4);
    }

    public static boolean hasBit2Flag(int flag){
        return ((flag & 2) == 2);
    }

    //---------------------------------------Inner classes--------------------------------------

    public interface CandidateCallback {
        /**
         * Receives a language and an integer result from DictFileRemover.
         */
        void onCandidate(String language, int result);
    }

    /**
     * Holds the input for importContacts; the string fields start as "", and null values are also
     * turned into "" there.
     */
    public static class ContactInfo {
        public int contactId = 0;
        public String fullName = "";
        public String nickname = "";
        public String phoneNumber = "";
        public String emailAddress = "";
        public String note = "";
    }

}
