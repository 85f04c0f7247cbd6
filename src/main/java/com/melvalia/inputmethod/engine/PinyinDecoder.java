/*
 * Java side of a native pinyin decoder loaded from jni_pinyinime. Each method forwards to a static
 * native function, so the decoder state lives in the native library, and the single Java instance
 * only tracks whether the dictionaries are open. loadPinyinDict opens the decoder once, building
 * zero-terminated byte paths for the system dictionary, which must exist, and for the user
 * dictionary under the libs directory. onDestroy closes the decoder and clears the flag. Search,
 * choice, prediction and sync calls pass straight through, and the list helpers loop over the
 * native per-index getters.
 */
package com.melvalia.inputmethod.engine;

import android.support.annotation.Keep;
import android.util.Log;

import com.melvalia.inputmethod.settings.utils.FileUtils;
import com.melvalia.inputmethod.theme.StoragePaths;

import java.io.File;
import java.io.FileDescriptor;
import java.util.List;
import java.util.Vector;

/**
 * Keep stops code shrinking from removing or renaming the class, so the static natives can still
 * bind to their JNI functions by class and method name.
 */
@Keep
public class PinyinDecoder implements PinyinEngine {
    static {
        try {
            System.loadLibrary("jni_pinyinime");
        } catch (UnsatisfiedLinkError e) {
            Log.e("PinyinDecoderService", "WARNING: Could not load jni_pinyinime natives");
        }
    }

    public int getInt() {
        return 12345;
    }

    private static PinyinDecoder INSTANCE;

    /**
     * Same double-checked lazy creation as BatchInputController: the inner check under the class
     * lock stops a second instance from being built.
     */
    static PinyinDecoder getInstance() {
        if (INSTANCE == null) {
            synchronized (PinyinDecoder.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PinyinDecoder();
                }
            }
        }
        return INSTANCE;
    }

    private PinyinDecoder() {
    }

    /**
     * A path buffer holds at most 255 path bytes plus one terminating zero byte.
     */
    private static final int MAX_PATH_FILE_LENGTH = 256;
    /**
     * Set only by initPinyinEngine, to the native open result, and cleared by onDestroy.
     */
    private boolean inited = false;

    @Override
    public boolean loadPinyinDictSucceed() {
        return inited;
    }

    @Override
    public boolean loadPinyinDict() {
        // Short-circuits once the decoder is open. After a failed open, inited stays false, so the
        // next call tries to open it again.
        return loadPinyinDictSucceed() || initPinyinEngine();
    }

    private boolean initPinyinEngine() {
        byte[] sysDictFile = new byte[MAX_PATH_FILE_LENGTH];
        byte[] usrDictFile = new byte[MAX_PATH_FILE_LENGTH];

        // The user path is built first. If the system dictionary file is missing, this returns
        // false before any native call and inited stays unchanged.
        if (!getUsrDictFileName(usrDictFile) || !getDictFileName(sysDictFile))
            return false;

        inited = nativeImOpenDecoder(sysDictFile, usrDictFile);
        return inited;
    }

    private boolean getUsrDictFileName(byte[] fileName) {
        if (null == fileName)
            return false;

        // Unlike the system dictionary, the user dictionary path is not checked for existence
        // before it is handed to the native side.
        String usrDictName = StoragePaths.getInstance().getLibsDir() + File.separator + "zh_CN_usr_dict.dat";
        // Each char is narrowed to its low byte. For example, a 21-char path fills bytes 0 to 20
        // and gets its zero at index 21. A path longer than 255 chars throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < usrDictName.length(); i++)
            fileName[i] = (byte) usrDictName.charAt(i);
        fileName[usrDictName.length()] = 0;

        return true;
    }

    private boolean getDictFileName(byte[] fileName) {
        if (null == fileName)
            return false;
        String sysDictName = StoragePaths.getInstance().getLibsDir() + File.separator + "zh_CN_sys";
        // 系统词典文件必须存在
        if (!FileUtils.isPathExisting(sysDictName))
            return false;

        // Same low-byte narrowing and zero terminator as getUsrDictFileName, with the same
        // 255-char limit.
        for (int i = 0; i < sysDictName.length(); i++)
            fileName[i] = (byte) sysDictName.charAt(i);
        fileName[sysDictName.length()] = 0;

        return true;
    }

    public void onDestroy() {
        // The native return value is ignored; inited is cleared whether or not the close reports
        // success.
        nativeImCloseDecoder();
        // Clearing the flag makes the next loadPinyinDict reopen the dictionaries.
        inited = false;
    }

    public void setMaxLens(int maxSpsLen, int maxHzsLen) {
        nativeImSetMaxLens(maxSpsLen, maxHzsLen);
    }

    @Override
    public int imSearch(byte[] pyBuf, int pyLen) {

        int retSize = nativeImSearch(pyBuf, pyLen);
        return retSize;
    }

    @Override
    public int imDelSearch(int pos, boolean is_pos_in_splid, boolean clear_fixed_this_step) {
        return nativeImDelSearch(pos, is_pos_in_splid, clear_fixed_this_step);
    }

    @Override
    public void imResetSearch() {
        nativeImResetSearch();
    }

    public int imAddLetter(byte ch) {
        return nativeImAddLetter(ch);
    }

    @Override
    public String imGetPyStr(boolean decoded) {
        return nativeImGetPyStr(decoded);
    }

    @Override
    public int imGetPyStrLen(boolean decoded) {
        return nativeImGetPyStrLen(decoded);
    }

    @Override
    public int[] imGetSplStart() {
        return nativeImGetSplStart();
    }

    @Override
    public String imGetChoice(int choiceId) {
        return nativeImGetChoice(choiceId);
    }

    public String imGetChoices(int choicesNum) {
        // Joins the choices with single spaces. For example, choicesNum 3 gives "c0 c1 c2", while
        // zero or a negative count returns null rather than an empty string.
        String retStr = null;
        for (int i = 0; i < choicesNum; i++) {
            if (retStr == null)
                retStr = nativeImGetChoice(i);
            else
                retStr += (" " + nativeImGetChoice(i));
        }
        return retStr;
    }

    @Override
    public List<String> imGetChoiceList(int choicesStart, int choicesNum, int sentFixedLen) {
        Vector<String> choiceList = new Vector<>();
        for (int i = choicesStart; i < choicesStart + choicesNum; i++) {
            String im = nativeImGetChoice(i);
            // Only index 0 is trimmed, which happens only when choicesStart is 0. Its first
            // sentFixedLen chars are dropped, so "你好吗" with sentFixedLen 2 becomes "吗". substring
            // throws if sentFixedLen exceeds that choice's length.
            if (i == 0)
                im = im.substring(sentFixedLen);
            choiceList.add(im);
        }

        return choiceList;
    }

    @Override
    public int imChoose(int choiceId) {
        return nativeImChoose(choiceId);
    }

    public int imCancelLastChoice() {
        return nativeImCancelLastChoice();
    }

    @Override
    public int imGetFixedLen() {
        return nativeImGetFixedLen();
    }

    public boolean imCancelInput() {
        return nativeImCancelInput();
    }

    public void imFlushCache() {
        nativeImFlushCache();
    }

    @Override
    public int imGetPredictsNum(String fixedStr) {
        return nativeImGetPredictsNum(fixedStr);
    }

    public String imGetPredictItem(int predictNo) {
        return nativeImGetPredictItem(predictNo);
    }

    @Override
    public List<String> imGetPredictList(int predictNo, int predictNum) {
        Vector<String> predictList = new Vector<>();
        // Fetches items predictNo through predictNo + predictNum - 1 one by one; the list is empty
        // when predictNum is zero or negative.
        for (int i = predictNo; i < predictNo + predictNum; i++) {
            predictList.add(nativeImGetPredictItem(i));
        }
        return predictList;
    }

    public String syncUserDict(String synTx) {
        byte[] usrDictFile = new byte[MAX_PATH_FILE_LENGTH];
        // The user path is rebuilt into a fresh buffer on each sync call, the same way
        // initPinyinEngine builds it.
        if (!getUsrDictFileName(usrDictFile))
            return null;
        return nativeSyncUserDict(usrDictFile, synTx);
    }

    public boolean syncBegin() {
        byte[] usrDictFile = new byte[MAX_PATH_FILE_LENGTH];
        if (!getUsrDictFileName(usrDictFile))
            return false;
        return nativeSyncBegin(usrDictFile);
    }

    public void syncFinish() {
        nativeSyncFinish();
    }

    public int syncPutLemmas(String strLemmas) {
        return nativeSyncPutLemmas(strLemmas);
    }

    public String syncGetLemmas() {
        return nativeSyncGetLemmas();
    }

    public int syncGetLastCount() {
        return nativeSyncGetLastCount();
    }

    public int syncGetTotalCount() {
        return nativeSyncGetTotalCount();
    }

    public void syncClearLastGot() {
        nativeSyncClearLastGot();
    }

    public int imSyncGetCapacity() {
        return nativeSyncGetCapacity();
    }

    native static boolean nativeImOpenDecoderFd
            (FileDescriptor fd, long startOffset, long length, byte[] userDictFileName);

    /**
     * The byte arrays passed here are the zero-terminated paths from getDictFileName and
     * getUsrDictFileName.
     */
    native static boolean nativeImOpenDecoder
            (byte[] sysDictFileName, byte[] userDictFileName);

    native static boolean nativeImCloseDecoder();

    native static void nativeImSetMaxLens(int maxSpsLen,
                                          int maxHzsLen);

    native static int nativeImSearch(byte[] pyBuf, int pyLen);

    native static int nativeImDelSearch(int pos, boolean is_pos_in_spl_id,
                                        boolean clear_fixed_this_step);

    native static void nativeImResetSearch();

    native static int nativeImAddLetter(byte ch);

    native static String nativeImGetPyStr(boolean decoded);

    native static int nativeImGetPyStrLen(boolean decoded);

    native static int[] nativeImGetSplStart();

    native static String nativeImGetChoice(int choiceId);

    native static int nativeImChoose(int choiceId);

    native static int nativeImCancelLastChoice();

    native static int nativeImGetFixedLen();

    native static boolean nativeImCancelInput();

    native static boolean nativeImFlushCache();

    native static int nativeImGetPredictsNum(String fixedStr);

    native static String nativeImGetPredictItem(int pos);

    native static String nativeSyncUserDict(byte[] userDictFileName, String tx);

    native static boolean nativeSyncBegin(byte[] userDictFileName);

    native static boolean nativeSyncFinish();

    native static int nativeSyncPutLemmas(String strLemmas);

    native static String nativeSyncGetLemmas();

    native static int nativeSyncGetLastCount();

    native static int nativeSyncGetTotalCount();

    native static boolean nativeSyncClearLastGot();

    native static int nativeSyncGetCapacity();
}
