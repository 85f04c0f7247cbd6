/*
 * Decoder interface that PinyinEngineFactory hands out, either the native PinyinDecoder or the
 * EMPTY null object. EMPTY reports that no dictionary is loaded and returns 0 for counts and
 * results. It returns an empty array for spelling starts, but null for strings and lists, so
 * callers using EMPTY must null-check those results.
 */
package com.melvalia.inputmethod.engine;

import java.util.List;

public interface PinyinEngine {
    /**
     * Every loading query returns false, so a caller that checks loading before searching never
     * reaches the null-returning methods.
     */
    PinyinEngine EMPTY = new PinyinEngine() {
        @Override
        public boolean loadPinyinDictSucceed() {
            return false;
        }

        @Override
        public boolean loadPinyinDict() {
            return false;
        }

        @Override
        public int imSearch(byte[] pyBuf, int pyLen) {
            return 0;
        }

        @Override
        public int imDelSearch(int pos, boolean is_pos_in_spl_id, boolean clear_fixed_this_step) {
            return 0;
        }

        @Override
        public void imResetSearch() {

        }

        @Override
        public String imGetPyStr(boolean decoded) {
            return null;
        }

        @Override
        public int imGetPyStrLen(boolean decoded) {
            return 0;
        }

        @Override
        public int[] imGetSplStart() {
            // A new empty array is returned on each call, unlike the string and list methods,
            // which return null.
            return new int[0];
        }

        @Override
        public String imGetChoice(int choiceId) {
            return null;
        }

        @Override
        public List<String> imGetChoiceList(int choicesStart, int choicesNum, int sentFixedLen) {
            return null;
        }

        @Override
        public int imGetFixedLen() {
            return 0;
        }

        @Override
        public int imChoose(int choiceId) {
            return 0;
        }

        @Override
        public int imGetPredictsNum(String fixedStr) {
            return 0;
        }

        @Override
        public List<String> imGetPredictList(int predictNo, int predictNum) {
            return null;
        }
    };

    /**
     * Reports the current state only; in PinyinDecoder this reads the flag without trying to open
     * anything.
     */
    boolean loadPinyinDictSucceed();

    /**
     * Attempts to load if not already loaded and returns whether the engine is usable afterwards.
     */
    boolean loadPinyinDict();

    int imSearch(byte[] pyBuf, int pyLen);

    int imDelSearch(int pos, boolean is_pos_in_spl_id,
                    boolean clear_fixed_this_step);

    void imResetSearch();

    String imGetPyStr(boolean decoded);

    int imGetPyStrLen(boolean decoded);

    int[] imGetSplStart();

    String imGetChoice(int choiceId);

    /**
     * In PinyinDecoder, only the choice at index 0 has its first sentFixedLen chars removed.
     */
    List<String> imGetChoiceList(int choicesStart, int choicesNum, int sentFixedLen);

    int imGetFixedLen();

    int imChoose(int choiceId);

    int imGetPredictsNum(String fixedStr);

    List<String> imGetPredictList(int predictNo, int predictNum);
}
