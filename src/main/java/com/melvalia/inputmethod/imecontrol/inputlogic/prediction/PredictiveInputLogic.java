/*
 * Turns typed characters, separators, deletes and swipe gestures into text in the field, keeping
 * the current word in a ComposingTextTracker and the engine's latest candidates in
 * lastSuggestedWords. The typing paths edit the tracker, write its text through commitText and
 * post updateSuggestionStrip, which queues an engine lookup on workerHandler and blocks for the
 * result. When a word is composing, a raw key, a separator or a new gesture first commits the best
 * candidate through commitBestSuggestion. Gestures run onTrackStart, then onTrackMove and
 * onTrackEnd, which act only while suggestionsPending is set; their worker results reach the UI
 * handler as message 2 through dispatchSuggestions, and the end of a track commits the top word.
 * lookupEnabled is re-read from keyboard preferences in onStartInput and onResume, and it decides
 * whether word characters compose and whether lookups run.
 */
package com.melvalia.inputmethod.imecontrol.inputlogic.prediction;

import android.inputmethodservice.InputMethodService;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;
import android.view.KeyEvent;

import com.android.inputmethod.latin.common.StringUtils;
import com.melvalia.inputmethod.engine.BatchInputController;
import com.melvalia.inputmethod.event.InputEvent;
import com.melvalia.inputmethod.event.InputSession;
import com.melvalia.inputmethod.imecontrol.ComposingTextTracker;
import com.melvalia.inputmethod.imecontrol.ImeEventListener;
import com.melvalia.inputmethod.imecontrol.SuggestedWords;
import com.melvalia.inputmethod.imecontrol.gesture.PointerTrack;
import com.melvalia.inputmethod.imecontrol.inputlogic.BaseInputLogic;
import com.melvalia.inputmethod.imecontrol.utils.BlockingValue;
import com.melvalia.inputmethod.imecontrol.utils.SuggestionSpanInfo;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.stats3.StatsEvents;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.preferences.SettingsValues;
import com.melvalia.inputmethod.preferences.SpacingAndPunctuations;
import com.melvalia.inputmethod.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Input logic that keeps a composing word and looks up suggestions while typing.
 */
public class PredictiveInputLogic extends BaseInputLogic {

    private static final String LOG_TAG = "a";

    // a set of helper items
    protected final ComposingTextTracker composingState;
    /**
     * Process-wide engine from BatchInputController.getInstance(), so every instance, the locale
     * subclasses included, talks to the same engine.
     */
    protected final BatchInputController suggestionEngine;

    /**
     * Accessors for subclasses, which pass the tracker and the engine to getCandidateText when
     * they override getComposingText.
     */
    protected ComposingTextTracker getComposingState(){
        return composingState;
    }

    protected BatchInputController getSuggestionEngine(){
        return suggestionEngine;
    }

    // a set of status indicators.
    private SuggestedWords lastSuggestedWords = SuggestedWords.getEmpty();
    /**
     * True when the current keyboard preferences ask for suggestion lookups. When false, word
     * characters are committed directly and updateSuggestionStrip only refreshes the strip.
     */
    private AtomicBoolean lookupEnabled = new AtomicBoolean();
    /**
     * Set when a gesture track starts. Cleared when the track's end is dispatched or the track is
     * cancelled. onTrackMove and onTrackEnd do nothing while it is false.
     */
    private AtomicBoolean suggestionsPending = new AtomicBoolean();
    private int updateCounter = 1;

    {
        // Instance initializers run after the superclass constructor returns, so these fields are
        // still null while BaseInputLogic's constructor executes.
        composingState = new ComposingTextTracker();
        suggestionEngine = BatchInputController.getInstance();

        lookupEnabled.set(false);
        suggestionsPending.set(false);
    }

    public PredictiveInputLogic(ImeEventListener listener, InputMethodService service) {
        super(listener, service);
    }

    @Override
    public void onStartInput(SettingsValues settingsValues) {
        refreshLookupFlag();

        inputConnection.onStartInput();
        // Emptying the tracker here keeps a word left over from the previous field from being
        // committed into this one by a later commitBestSuggestion.
        clearComposing(true);

        // keyPressCount drives delete acceleration in handleDelete, and lastSuggestedWords feeds
        // commitBestSuggestion, so both start at zero and empty for each field.
        keyPressCount = 0;
        lastSuggestedWords = SuggestedWords.getEmpty();

        inputConnection.tryFixLyingCursorPosition();

        resetLastInputTime();
        // Pending UI updates and queued worker lookups belong to the previous field; cancelling
        // them keeps stale suggestions from reaching this one.
        cancelUpdateMessages();
        workerHandler.cancelAll();

        if (settingsValues.isShouldShowLxxSuggestionUi()) {
            inputConnection.requestCursorUpdates(true, true);
        }

    }

    @Override
    public void onEndBatch() {
        if (composingState.isNotEmpty()) {
            inputConnection.beginBatchEdit();
            commitBestSuggestion();
            inputConnection.endBatchEdit();
        }
    }

    @Override
    public void reloadState() {

        // finish any text still being composed in the text field
        if (composingState.isNotEmpty()) {
            inputConnection.finishComposingText();
        }

        // The tracker is emptied and queued work dropped after the field's composing span is
        // finished, so later callbacks start without a word.
        clearComposing(true);
        workerHandler.cancelAll();
        cancelUpdateMessages();
    }

    @Override
    @CallSuper
    public void onResume(){
        // Preferences may change while the keyboard is hidden, so the flag is re-read here.
        // Subclasses overriding this must call it, as HindiInputLogic does before restoring its
        // keys.
        refreshLookupFlag();
    }

    private void refreshLookupFlag(){
        boolean shouldLookup = MyPreferencesManager.getKeyboardPreferences().getCurrent().needsToLookupSuggestions();
        lookupEnabled.set(shouldLookup);
    }

    @Override
    public void onPause() {
        // Only UI update messages are cancelled; lookups already queued on workerHandler stay
        // queued.
        cancelUpdateMessages();
    }

    @Override
    public InputSession onKeyDown(final SettingsValues settingsValues, final InputEvent input, final int inputType) {
        final String charString = input.getText().toString();
        final InputSession session = new InputSession(settingsValues, SystemClock.uptimeMillis(), inputType);

        inputConnection.beginBatchEdit();

        if (composingState.isNotEmpty()) {
            commitBestSuggestion();
        }
        if (!maybeAutoPairSymbol(settingsValues, charString)) {
            // Empty event text maps to -1, so codePointAt is never called on an empty string.
            int codePoint = charString.length() == 0 ? - 1 : charString.codePointAt(0);
            // Auto-space characters first drop a trailing auto space. With "word " before the
            // cursor, typing "," removes the space and commits "word,", and maybeInsertSpace may
            // then add a space after it.
            if (SpacingAndPunctuations.getInstance().isAutoSpaceChar(codePoint)) {
                deleteTrailingAutoSpace();
                inputConnection.commitText(charString, 1);
                maybeInsertSpace(settingsValues);
            } else {
                inputConnection.commitText(charString, 1);
            }
        }

        session.markFinished();
        session.raiseCount(1);

        session.markGenerated();

        inputConnection.endBatchEdit();

        return session;
    }

    /**
     * Reads up to two characters before the cursor, treating a null read as empty, and deletes one
     * space in only two cases: a lone space is all that precedes the cursor, or a letter is
     * directly followed by a space. For "a " the space goes; for "1 " or two spaces nothing
     * changes, because the first character is not a letter. Returns whether a character was
     * deleted.
     */
    private boolean deleteTrailingAutoSpace(){
        CharSequence lastText = inputConnection.getTextBeforeCursor(2, 0);
        if (lastText == null) {
            lastText = "";
        }

        boolean deleted = false;
        switch (lastText.length()) {
            case 1:
                if (lastText.charAt(0) == ' ') {
                    inputConnection.deleteTextBeforeCursor(1);
                    deleted = true;
                }
                break;
            case 2:
                char c = lastText.charAt(0);
                char next = lastText.charAt(1);
                if (Character.isLetter(c) && next == ' ') {
                    inputConnection.deleteTextBeforeCursor(1);
                    deleted = true;
                }
                break;
            default:
                // nothing to delete
        }

        return deleted;
    }

    /**
     * Commits a gesture result as finished text. A space follows only when the tracker is not
     * dirty and the word does not start with a word separator. When a space is inserted, a type-3
     * strip update is posted and the session is left open; otherwise the session is marked
     * finished here.
     */
    @Override
    public InputSession onBatchInput(final SettingsValues settingsValues,
                                     final SuggestedWords.SuggestedWord batchResult,
                                     int inputType) {

        final String batchString = batchResult.getText();
        final InputSession session = new InputSession(settingsValues, SystemClock.uptimeMillis(), inputType);
        session.markGenerated();

        inputConnection.beginBatchEdit();
        commitWord(batchString);

        boolean space = false;
        if (!composingState.isDirty()) {
            // With a clean tracker the batch text must be non-empty, since codePointAt(…, 0) on an
            // empty string throws.
            int codePoint = Character.codePointAt(batchString, 0);
            if (!SpacingAndPunctuations.getInstance().isWordSeparator(codePoint)) {
                space = maybeInsertSpace(settingsValues);
            }
        }

        if (space) {
            postWithDefaultDelay(new Runnable() {
                @Override
                public void run() {
                    updateSuggestionStrip(session.settings, 3);
                }
            });
        } else {
            session.markFinished();
        }


        inputConnection.endBatchEdit();

        session.raiseCount(1);
        return session;
    }

    @Override
    public InputSession onBatchInputFinished(final SettingsValues settingsValues, final SuggestedWords.SuggestedWord batchResult, int inputType) {
        InputSession session = new InputSession(settingsValues, SystemClock.uptimeMillis(), inputType);
        session.markGenerated();

        final String batchString = batchResult.getText().trim();

        inputConnection.beginBatchEdit();
        commitWord(batchString);
        maybeInsertSpace(settingsValues);

        postWithDefaultDelay(new Runnable() {
            @Override
            public void run() {
                fetchSuggestionsSync(settingsValues, 4, batchResult.getIndex(), batchResult.getText());
            }
        });

        session.raiseCount(1);
        inputConnection.endBatchEdit();
        return session;
    }

    @Override
    public void onStartInputView(final SettingsValues settingsValues, boolean restarting) {
        int oldSelStart = inputConnection.getExpectedSelectionStart();

        if (!inputConnection.isCursorTouchingWord(SpacingAndPunctuations.getInstance(), false)) {
            composingState.setAutoCapsMode(0);
            postWithDefaultDelay(new Runnable() {
                @Override
                public void run() {
                    updateSuggestionStrip(settingsValues, 0);
                }
            });
        } else {
            SuggestionSpanInfo info = inputConnection.getWordRangeAtCursor(SpacingAndPunctuations.getInstance());
            // Missing word info, URL text, or a word reaching back past the selection start leave
            // the field untouched; an empty word only refreshes the strip.
            if (info == null) {
                return;
            }

            if (info.length() <= 0) {
                listener.refreshSuggestions();
                return;
            }

            if (info.hasUrlSpans) {
                return;
            }
            int start = info.getNumberOfCharsInWordBeforeCursor();
            // This check keeps oldSelStart - start, the start of the composing region set below,
            // from going negative.
            if (start > oldSelStart) {
                return;
            }

            ArrayList<SuggestedWords.SuggestedWord> wordList = new ArrayList<>();
            String oldTypedWord = info.getWord().toString();
            // The typed word is always entry 0, so the strip lists it first.
            final SuggestedWords.SuggestedWord typedWord = new SuggestedWords.SuggestedWord(oldTypedWord, "", 0, 0);
            wordList.add(typedWord);

            // A word that fails isValidWord is not recomposed; the strip is only refreshed.
            if(!isValidWord(settingsValues, oldTypedWord)){
                listener.refreshSuggestions();
                return;
            }

            // i numbers every span suggestion, skipped duplicates included, so each suggestion's
            // index keeps its position across all spans.
            int i = 0;
            SuggestionSpan[] spans = info.getSuggestionSpans();
            for (SuggestionSpan span : spans) {
                for (String chunk : span.getSuggestions()) {
                    ++i;
                    if (!TextUtils.equals(chunk, oldTypedWord)) {
                        wordList.add(new SuggestedWords.SuggestedWord(chunk, "", i, 9));
                    }
                }
            }
            int[] codePoints = StringUtils.toCodePointArray(oldTypedWord);
            composingState.setCodePoints(codePoints, listener.getCoordinates(codePoints));
            // start counts UTF-16 chars, but the tracker cursor counts code points. With one
            // surrogate-pair character and one letter before the cursor, start is 3 and the cursor
            // becomes 2.
            composingState.setCursor(oldTypedWord.codePointCount(0, start));
            if (restarting) {
                inputConnection.moveCursorAroundAndRestore();
            }
            // The composing region covers the chars of the word before the cursor. For "hello wor"
            // with the cursor at 9 and start 3, it spans 6 to 9.
            inputConnection.setComposingRegion(oldSelStart - start, oldSelStart);

            // When only the typed word is in the list, the field had no span suggestions, so the
            // engine is asked on the worker with type 8.
            if (wordList.size() <= 1) {
                workerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchSuggestions(settingsValues,
                                listener.getKeyboardShiftMode(),
                                8,
                                new SuggestedWords.SuggestionsReadyListener() {
                                    @Override
                                    public void onSuggestionsReady(SuggestedWords result) {
                                        showSuggestions(result);
                                    }
                                }
                        );
                    }
                }, 0);
            } else {
                showSuggestions(new SuggestedWords(wordList, typedWord, false, 0));
            }
        }
    }

    /**
     * Glide's Util.assertMainThread throws IllegalArgumentException off the main thread. In that
     * case the call is reposted to uiHandler, where the retry passes the check and sets the
     * suggestions.
     */
    private void showSuggestions(final SuggestedWords result){
        try {
            com.bumptech.glide.util.Util.assertMainThread();
            listener.setSuggestions(result);
        }catch (IllegalArgumentException exception){
            // not on the main thread
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSuggestions(result);
                }
            });
        }
    }

    /**
     * Empty words count as valid. Otherwise the first code point must be a word code point for the
     * settings and neither an apostrophe nor a hyphen, so "'tis" and "-ing" are rejected.
     */
    private static boolean isValidWord(SettingsValues settings, String word) {
        if(TextUtils.isEmpty(word)) return true;

        int codePoint = word.codePointAt(0);
        if(settings.isWordCodePoint(codePoint)){
            return codePoint != '\'' && codePoint != '-';
        }else{
            return false;
        }
    }

    /**
     * wasComposing is read before clearComposing empties the tracker, so resetCachesUponCursorMove
     * still learns whether a word was being composed.
     */
    private void commitComposing(int oldSelStart, int oldSelEnd, boolean toCancelUpdate) {
        boolean wasComposing = composingState.isNotEmpty();
        clearComposing(true);

        if (toCancelUpdate) {
            listener.refreshSuggestions();
        }
        inputConnection.resetCachesUponCursorMove(oldSelStart, oldSelEnd, wasComposing);
    }

    /**
     * Empties only the tracker and leaves the field's composing span as it is, which is why
     * reloadState calls finishComposingText first.
     */
    private void clearComposing(boolean toSwitchIndicatorStates) {
        composingState.clear();
    }

    /**
     * Takes the candidate at index getSuggestionType(), clamped to 0, from lastSuggestedWords, and
     * falls back to the tracker's text. With type -1 and three words the first word is committed.
     * With type 5 and three words the index is out of range, so the typed text is used. Nothing is
     * committed when both are empty.
     */
    private void commitBestSuggestion(){
        int last = lastSuggestedWords.getSuggestionType();
        if (last < 0) {
            last = 0;
        }

        String suggestion = lastSuggestedWords.size() > last ? lastSuggestedWords.getWordText(last) : null;
        if (TextUtils.isEmpty(suggestion)){
            suggestion = composingState.getText();
        }

        if(!TextUtils.isEmpty(suggestion)) {
            commitWord(suggestion);
        }

    }

    /**
     * Besides committing the word, this finishes the engine's session with it and clears the
     * tracker with caps reset, so the next word starts fresh.
     */
    private void commitWord(String word){
        inputConnection.commitText(word, 1);
        suggestionEngine.finishSession(word);

        composingState.clearAndResetCaps();
    }

    @Override
    public void onTrackStart(final PointerTrack track) {
        suggestionsPending.set(true);
        ++updateCounter;

        inputConnection.beginBatchEdit();

        if (composingState.isNotEmpty()) {
            commitBestSuggestion();
            maybeInsertSpace(MyPreferencesManager.getKeyboardPreferences().getCurrent());
            listener.refreshSuggestions();
        }
        inputConnection.endBatchEdit();

        composingState.setAutoCapsMode(listener.getKeyboardShiftMode());

        final CharSequence text = inputConnection.getTextBeforeCursor(100, 0);
        workerHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
                String context;
                if (text == null) {
                    context = "";
                } else {
                    context = text.toString();
                }
                suggestionEngine.batchStart(track, context, context.length(), composingState.isAllUpperCase());
            }
        }, 0);
    }

    @Override
    public void onTrackMove(final PointerTrack track) {
        if (!suggestionsPending.get()) {
            return;
        }
        composingState.markDirty();

        final SuggestedWords.SuggestionsReadyListener readyListener = new SuggestedWords.SuggestionsReadyListener() {
            @Override
            public void onSuggestionsReady(SuggestedWords result) {
                dispatchSuggestions(result, false);
            }
        };
        workerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchSuggestionsForDocument(6, listener.getKeyboardShiftMode(), track, readyListener);
            }
        }, 0);
    }

    @Override
    public void onTrackEnd(final PointerTrack track) {
        if (!suggestionsPending.get()) {
            return;
        }

        final SuggestedWords.SuggestionsReadyListener suggestionsReadyListener = new SuggestedWords.SuggestionsReadyListener() {
            @Override
            public void onSuggestionsReady(SuggestedWords result) {
                dispatchSuggestions(result, true);
            }
        };

        workerHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                fetchSuggestionsForDocument(7, listener.getKeyboardShiftMode(), track, suggestionsReadyListener);
            }
        }, 0);
    }

    @Override
    public void onTrackCancel(final int pointerId) {
        if(suggestionsPending.compareAndSet(true, false)){
            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    suggestionEngine.batchCancel(pointerId);
                }
            }, 0);
            listener.onSuggestionsChanged(SuggestedWords.getEmpty(), true);
        }
    }

    @Override
    public void onSuggestionsReady(SuggestedWords result) {
        if (!result.isEmpty()) {
            SuggestedWords.SuggestedWord word =
                    result.willAutoCorrect ? result.getSuggestedWordAt(1) : result.autoCorrectWord;
            composingState.setLastSuggestion(word);
        } else {
            inputConnection.finishComposingText();
            composingState.clear();
        }

        lastSuggestedWords = result;
    }

    @Override
    protected void onUiMessage(Message msg) {
        if (msg.what == 2) {
            listener.onSuggestionsChanged((SuggestedWords) msg.obj, msg.arg1 == 1);
        }
    }

    @WorkerThread
    private void dispatchSuggestions(SuggestedWords result, boolean set){
        SuggestedWords suggestedWordsToShowSuggestions = result.isEmpty() ? lastSuggestedWords : result;

        final boolean isEmpty = suggestedWordsToShowSuggestions.isEmpty();
        LogUtils.d(LOG_TAG, "suggestedWordsToShowSuggestions.isEmpty():" + isEmpty);
        if (!isEmpty) {
            for (int i = 0; i < suggestedWordsToShowSuggestions.size(); i++) {
                LogUtils.d(LOG_TAG, i + " : " + suggestedWordsToShowSuggestions.getWordText(i));
            }
        }

        // At the end of a track the pending flag is cleared here, before the commit runs on the UI
        // thread.
        if (set) {
            suggestionsPending.set(false);
            final SuggestedWords finalSuggestions = suggestedWordsToShowSuggestions;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    commitTopSuggestion(finalSuggestions);
                }
            });
        }

        // Removing any queued message 2 before sending means only the newest result of a fast
        // series of track moves reaches onUiMessage.
        uiHandler.removeMessages(2);
        Message msg = uiHandler.obtainMessage(2);
        msg.obj = suggestedWordsToShowSuggestions;
        msg.arg1 = set ? 1 : 0;
        uiHandler.sendMessage(msg);
    }

    /**
     * Does nothing for an empty list or an empty first word. Otherwise it puts that word in the
     * tracker, commits it in one batch edit, and updates the shift state from the resulting auto
     * caps mode.
     */
    private void commitTopSuggestion(SuggestedWords result) {
        String topText = result.isEmpty() ? null : result.getWordText(0);
        if (TextUtils.isEmpty(topText)) {
            return;
        }
        inputConnection.beginBatchEdit();
        composingState.setText(topText);
        commitText(topText, 1);
        inputConnection.endBatchEdit();

        listener.requestUpdatingShiftState(getAutoCapsMode());
    }

    /**
     * Callers pass 1 after a typed character, 2 after a delete, 3 after a gesture word and space,
     * 5 after a space, and 0 from onStartInputView. A non-zero type with lookups enabled queues
     * getSuggestions on the worker, blocks this thread in get2 with a 100 ms argument, and hands
     * whatever comes back to setSuggestions. Type 0, or disabled lookups, only refreshes the
     * strip.
     */
    private void updateSuggestionStrip(final SettingsValues settingsValues, final int suggestType) {
        if (suggestType != 0 && lookupEnabled.get()) {

            long stime = System.currentTimeMillis();

            final BlockingValue<SuggestedWords> result = new BlockingValue<>("Suggest");

            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchSuggestions(settingsValues,
                            listener.getKeyboardShiftMode(),
                            suggestType,
                            new SuggestedWords.SuggestionsReadyListener() {
                                @Override
                                public void onSuggestionsReady(SuggestedWords words) {
                                    result.set(words);
                                }
                            }
                    );
                }
            }, 0);
            SuggestedWords suggestedWords = result.get2(null, 100L);
            listener.setSuggestions(suggestedWords);

            if(LogUtils.DEBUG) {
                long etime = System.currentTimeMillis() - stime;
                LogUtils.d(LOG_TAG, "performUpdateSuggestionStripSync() : " + etime + " ms to finish");
            }
        } else {
            if (composingState.isNotEmpty()) {
                LogUtils.d(LOG_TAG, "Called updateSuggestionsOrPredictions but suggestions were not requested!");
            }
            listener.refreshSuggestions();
        }
    }

    @Override
    public boolean onUpdateSelection(int oldFirstSelectionIndex, int oldSecondSelectionIndex, int newFirstSelectionIndex, int newSecondSelectionIndex,
                              SettingsValues settings) {

        // Selection updates caused earlier by the IME's own edits are ignored, and the method
        // returns false for them.
        if (inputConnection.isBelatedExpectedUpdate(oldFirstSelectionIndex, newFirstSelectionIndex, oldSecondSelectionIndex, newSecondSelectionIndex)) {
            return false;
        }

        // moveCaret is true when either selection end changed or nothing is composing; selChanged
        // is true when the old or new selection is a range. The word is dropped from the tracker
        // on a range, with lookups off, or when moveCursor rejects the caret delta. Moving from 15
        // to 12 inside a composing word gives a delta of -3; if the tracker accepts it, only the
        // caches are reset.
        boolean moveCaret = oldFirstSelectionIndex != newFirstSelectionIndex || oldSecondSelectionIndex != newSecondSelectionIndex || !composingState.isNotEmpty();
        boolean selChanged = oldFirstSelectionIndex != oldSecondSelectionIndex || newFirstSelectionIndex != newSecondSelectionIndex;
        if (selChanged || !lookupEnabled.get() || (moveCaret && !composingState.moveCursor(newFirstSelectionIndex - oldFirstSelectionIndex))) {
            commitComposing(newFirstSelectionIndex, newSecondSelectionIndex, false);
        } else {
            inputConnection.resetCachesUponCursorMove(newFirstSelectionIndex, newSecondSelectionIndex, false);
        }

        return true;
    }

    /**
     * Returns plain tracker text here. Locale subclasses override it to let the engine build the
     * text; they receive true from the delete path and false from character input.
     */
    protected CharSequence getComposingText(boolean forReplacing){
        return composingState.getText();
    }

    @Override
    protected void onEventHandled(InputEvent event, InputSession session) {
        CharSequence text = event.getText();
        if (!TextUtils.isEmpty(text)) {
            inputConnection.commitText(text, 1);
            session.markGenerated();
        }
        if (composingState.isNotEmpty()) {
            commitText(composingState.getText(), 1);
            session.markGenerated();
        }
    }

    @Override
    protected void handleSeparatorInput(InputEvent event, InputSession session) {
        int codePoint = event.value;
        SettingsValues settings = session.settings;

        if (maybeApplyPeriodShortcut(event, session)) {
            session.markFinished();
            StatsEvents.onExit();
        } else {
            boolean swapWeakSpace = false;
            boolean recomposing = composingState.isNotEmpty();
            if (recomposing || (!lastSuggestedWords.isEmpty() && codePoint == Key.CODE_SPACE && KeyboardProperties.HighlightInput.getValue())) {
                commitBestSuggestion();
                swapWeakSpace = true;
            }

            if (Key.CODE_SPACE == codePoint) {
                // A held, repeating space resets the period-shortcut timer instead of recording a
                // new time.
                if (settings.isPeriodShortcutEnable()) {
                    if (!event.isKeyRepeat()) {
                        setLastInputTime(session);
                    } else {
                        resetLastInputTime();
                    }
                }

                // After a committed word, the space comes only from maybeInsertSpace, with a
                // type-5 refresh when one was inserted; commitCodePoint is not called on this
                // path.
                if (swapWeakSpace) {
                    if (this.maybeInsertSpace(settings)) {
                        updateSuggestionStrip(settings, 5);
                    } else {
                        session.markFinished();
                    }
                } else {
                    // Without a committed word, a lookup is posted only when the character before
                    // the cursor exists, is not a space, and the engine is ready; the session then
                    // stays open. The space is committed in either case.
                    CharSequence lastText = inputConnection.getTextBeforeCursor(1, 0);
                    boolean reComposing = false;
                    if (!TextUtils.isEmpty(lastText) && !TextUtils.equals(lastText, " ") && this.suggestionEngine.isReady()) {
                        postWithDefaultDelay(new Runnable() {
                            @Override
                            public void run() {
                                updateSuggestionStrip(settings, 5);
                            }
                        });
                        reComposing = true;
                    }

                    if (!reComposing) {
                        session.markFinished();
                    }

                    commitCodePoint(settings, Key.CODE_SPACE);
                }
            } else {
                // Other separators are auto-paired, committed with auto-space handling as in
                // onKeyDown, or committed plainly; the session is finished in each case.
                if (maybeAutoPairSymbol(settings, StringUtils.newSingleCodePointString(codePoint))) {
                } else {
                    if (SpacingAndPunctuations.getInstance().isAutoSpaceChar(codePoint)) {
                        deleteTrailingAutoSpace();
                        commitCodePoint(settings, codePoint);
                        maybeInsertSpace(settings);
                    } else {
                        commitCodePoint(settings, codePoint);
                    }
                }

                session.markFinished();
            }
        }

        session.raiseCount(1);
    }

    @Override
    protected void handleCharacterInput(InputEvent event, InputSession session, int multiTapIndex) {
        final int codePoint = event.value;
        boolean composing = composingState.isNotEmpty();
        final SettingsValues settings = session.settings;
        if (!composing && settings.isWordCodePoint(codePoint)) {
            clearComposing(false);
            composing = true;
        }

        if(composing && lookupEnabled.get()) {

            if (composingState.isDirty()) {
                commitBestSuggestion();
                maybeInsertSpace(settings);
            }

            composingState.onInputEvent(event);
            if (composingState.isSingleCodePoint()) {
                composingState.setAutoCapsMode(session.inputType);
            }

            commitText(getComposingText(false), 1);

            postWithDefaultDelay(new Runnable() {
                @Override
                public void run() {
                    updateSuggestionStrip(settings, 1);
                }
            });
        }else{
            commitCodePoint(settings, codePoint);
        }

        session.raiseCount(1);
    }

    @Override
    protected void handleDelete(InputEvent event, InputSession session) {
        ++this.keyPressCount;
        SpacingAndPunctuations spacingAndPunctuations = SpacingAndPunctuations.getInstance();

        // A repeated delete with the cursor past offset 0 counts as two in the session; any other
        // delete counts as one.
        session.raiseCount(event.isKeyRepeat() && this.inputConnection.getExpectedSelectionStart() > 0 ? 2 : 1);

        // While a word is composing, a dirty tracker (a gesture word) is cleared whole; otherwise
        // the tracker removes one unit. The text is then rewritten with forReplacing true, pending
        // updates are cancelled, and a type-2 lookup is posted.
        if (composingState.isNotEmpty()) {

            if (composingState.isDirty()) {
                String toClearText = composingState.getText();
                composingState.clear();
                StatsEvents.onPage(toClearText.length());
            } else {
                composingState.onInputEvent(event);
                StatsEvents.onClick(1);
            }

            commitText(getComposingText(true), 1);

            cancelUpdateMessages();

            postWithDefaultDelay(new Runnable() {
                @Override
                public void run() {
                    updateSuggestionStrip(session.settings, 2);
                }
            });
        } else {
            int deletedStep = 1;
            // A selection is collapsed to its end and its length is deleted backwards: selecting 4
            // to 9 moves the cursor to 9 and deletes 5 chars.
            if (this.inputConnection.hasSelection()) {
                int clearLength = this.inputConnection.getExpectedSelectionEnd() - this.inputConnection.getExpectedSelectionStart();
                this.inputConnection.setSelection(this.inputConnection.getExpectedSelectionEnd(), this.inputConnection.getExpectedSelectionEnd());
                this.inputConnection.deleteTextBeforeCursor(clearLength);
                StatsEvents.onKey(clearLength);
            } else if (!session.settings.isBeforeJellyBean() && !session.settings.getInputAttributes().isTypeNull() && -1 != this.inputConnection.getExpectedSelectionEnd()) {
                int codePoint = inputConnection.getCodePointBeforeCursor();
                // When no code point can be read, one char is deleted and the method returns
                // without stats or recomposing.
                if (codePoint == -1) {
                    inputConnection.deleteTextBeforeCursor(1);
                    return;
                }

                SuggestedWords words = lastSuggestedWords;
                // A non-empty lastSuggestedWords with inputStyle 3 or 5 ends the session at this
                // point, before any deletion.
                if (!words.isEmpty() && (words.inputStyle == 3 || words.inputStyle == 5)) {
                    session.markFinished();
                    return;
                }

                // A supplementary code point takes two UTF-16 chars, so two are deleted to remove
                // it whole.
                if (Character.isSupplementaryCodePoint(codePoint)) {
                    deletedStep = 2;
                }

                inputConnection.deleteTextBeforeCursor(deletedStep);

                // keyPressCount grows with each delete and is zeroed in onStartInput. Past 20
                // presses, each delete removes one more code point, so the 21st press over "ab"
                // removes both letters.
                final int stepLimit = 20;
                if (this.keyPressCount > stepLimit) {
                    codePoint = this.inputConnection.getCodePointBeforeCursor();
                    if (codePoint != -1) {
                        int nextStep = Character.isSupplementaryCodePoint(codePoint) ? 2 : 1;
                        this.inputConnection.deleteTextBeforeCursor(nextStep);
                        deletedStep += nextStep;
                    }
                }

                StatsEvents.onClick(deletedStep);
            } else {
                // Fallback before Jelly Bean, for a null input type, or for an unknown cursor:
                // sends KEYCODE_DEL.
                this.sendKeyPress(KeyEvent.KEYCODE_DEL);

                if (this.keyPressCount > 20) {
                    this.sendKeyPress(KeyEvent.KEYCODE_DEL);
                    deletedStep = 2;
                }

                StatsEvents.onClick(deletedStep);
            }

            // When a word character follows the cursor, nothing is recomposed. Otherwise, with
            // lookups on, the word ending at the cursor becomes the composing word again, with the
            // same bounds checks and region math as onStartInputView, and a type-2 lookup is
            // posted.
            if (this.inputConnection.isCursorFollowedByWordCharacter()) {
                session.markFinished();
            } else {
                if (this.lookupEnabled.get()) {
                    SuggestionSpanInfo spanInfo = this.inputConnection.getWordRangeAtCursor(spacingAndPunctuations);
                    if (spanInfo == null || spanInfo.length() <= 0) {
                        return;
                    }

                    int selectionStart = spanInfo.getNumberOfCharsInWordBeforeCursor();
                    int oldSelStart = this.inputConnection.getExpectedSelectionStart();
                    if (selectionStart > oldSelStart) {
                        return;
                    }

                    String oldText = spanInfo.getWord().toString();

                    int[] codePoints = StringUtils.toCodePointArray(oldText);
                    this.composingState.setCodePoints(codePoints, this.listener.getCoordinates(codePoints));
                    this.composingState.setCursor(oldText.codePointCount(0, selectionStart));
                    this.inputConnection.setComposingRegion(oldSelStart - selectionStart, oldSelStart);
                    this.cancelUpdateMessages();

                    postWithDefaultDelay(new Runnable() {
                        @Override
                        public void run() {
                            updateSuggestionStrip(session.settings, 2);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs on the worker for gesture tracks. It sets auto caps only if the tracker is empty, then
     * asks the engine for batch suggestions, which arrive through readyListener.
     */
    private void fetchSuggestionsForDocument(int autoCapsMode, int suggestionCount, PointerTrack track, SuggestedWords.SuggestionsReadyListener readyListener){
        composingState.setAutoCapsModeIfEmpty(autoCapsMode);
        suggestionEngine.getBatchSuggestions(inputConnection, composingState, suggestionCount, track, readyListener);
    }

    /**
     * Queues a correction lookup on the worker and blocks this thread in get2 with a 100 ms
     * argument; only a non-null result is passed to onSuggestionsShown.
     */
    private void fetchSuggestionsSync(final SettingsValues settingsValues, final int autoCapsMode, final int startPosition, final String word) {
        final BlockingValue<SuggestedWords> result = new BlockingValue<>("Suggest");
        workerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchSuggestionsForWord(settingsValues,
                        listener.getKeyboardShiftMode(),
                        autoCapsMode,
                        startPosition,
                        word,
                        new SuggestedWords.SuggestionsReadyListener() {
                            @Override
                            public void onSuggestionsReady(SuggestedWords words) {
                                result.set(words);
                            }
                        }
                );
            }
        }, 0);
        SuggestedWords suggestedWords = result.get2(null, 100L);
        if(suggestedWords != null)
            listener.onSuggestionsShown(suggestedWords);
    }


    /**
     * Sets auto caps only if the tracker is empty, then requests engine corrections for the given
     * word, delivered through readyListener.
     */
    private void fetchSuggestionsForWord(final SettingsValues settingsValues,
                                         final int autoCapsMode,
                                         final int startPosition,
                                         final int code,
                                         final String word,
                                         final SuggestedWords.SuggestionsReadyListener readyListener){

        composingState.setAutoCapsModeIfEmpty(autoCapsMode);
        suggestionEngine.getCorrectionsFor(inputConnection, composingState, startPosition, code, word, readyListener);
    }

    /**
     * Sets auto caps only if the tracker is empty, then requests suggestions of the given type;
     * the result comes back through readyListener.
     */
    private void fetchSuggestions(final SettingsValues settingsValues, final int autoCapsMode, final int suggestType,
                                  final SuggestedWords.SuggestionsReadyListener readyListener){
        composingState.setAutoCapsModeIfEmpty(autoCapsMode);

        suggestionEngine.getSuggestions(inputConnection, composingState, suggestType, readyListener);
    }

    @Override
    public InputSession onSpecialInput(SettingsValues settings, int type) {
        InputSession session = super.onSpecialInput(settings, type);

        session.raiseCount(1);
        clearComposing(true);

        return session;
    }
}
