package com.melvalia.inputmethod.imecontrol.inputlogic.compsing;

import android.text.TextUtils;

import com.melvalia.inputmethod.engine.PinyinEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The composing model of Pinyin input: the Chinese characters already chosen, then the typed
 * letters that are still open, split into syllables by the engine, then any letters the engine
 * could not split.
 */
public class ComposingSpan {

    public static final ComposingSpan EMPTY = new ComposingSpan("", "", new ArrayList<String>(), "");

    private final String fixedText;
    private final String letters;
    private final List<String> syllables;
    private final String unsplitText;

    public ComposingSpan(String fixedText, String letters, List<String> syllables, String unsplitText) {
        this.fixedText = fixedText;
        this.letters = letters;
        this.syllables = syllables;
        this.unsplitText = unsplitText;
    }

    /**
     * Reads the engine's state after a search of letters. The split array holds the number of
     * syllables, then the start of each and the end of the last: "nihao" gives {2, 0, 2, 5}. The
     * first imGetFixedLen syllables are chosen already, one character each.
     */
    public static ComposingSpan fromEngine(PinyinEngine engine, String letters) {
        int[] split = engine.imGetSplStart();
        int count = split == null || split.length == 0 ? 0 : split[0];
        int fixedLen = Math.min(engine.imGetFixedLen(), count);

        String fixedText = "";
        if (fixedLen > 0) {
            String sentence = engine.imGetChoice(0);
            if (sentence != null && sentence.length() >= fixedLen) {
                fixedText = sentence.substring(0, fixedLen);
            }
        }

        List<String> syllables = new ArrayList<>();
        for (int i = fixedLen; i < count; i++) {
            // A syllable runs to the start of the next, so an apostrophe typed between them is
            // dropped here.
            syllables.add(letters.substring(split[i + 1], split[i + 2]).replace("'", ""));
        }
        String unsplitText = count > 0 ? letters.substring(split[count + 1]) : letters;

        return new ComposingSpan(fixedText, letters, syllables, unsplitText);
    }

    public String getFixedText() {
        return fixedText;
    }

    /**
     * All the letters typed, apostrophes included.
     */
    public String getLetters() {
        return letters;
    }

    /**
     * The syllables that are not chosen yet.
     */
    public List<String> getSyllables() {
        return syllables;
    }

    public String getUnsplitText() {
        return unsplitText;
    }

    /**
     * The chosen characters followed by the open syllables separated by apostrophes, as in
     * "中国ren" or "ni'hao".
     */
    public String getDisplayText() {
        String open = TextUtils.join("'", syllables);
        if (!TextUtils.isEmpty(unsplitText) && !TextUtils.isEmpty(open) && unsplitText.charAt(0) != '\'') {
            open += "'";
        }
        return fixedText + open + unsplitText;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(letters);
    }

    @Override
    public String toString() {
        return getDisplayText();
    }
}
