/*
 * Holds punctuation suggestions given as key spec strings and resolves each one, when read, into
 * the text it outputs. create wraps each spec as a SuggestedWord; getWordText parses the stored
 * spec with KeySpecParser, and getSuggestedWordAt wraps that resolved text again.
 */
package com.melvalia.inputmethod.imecontrol;

import android.support.annotation.Nullable;

import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.internal.KeySpecParser;

import java.util.ArrayList;
import java.util.Arrays;

public final class PunctuationSuggestions extends SuggestedWords {
    private PunctuationSuggestions(ArrayList<SuggestedWord> punctuationSuggestions) {
        super(punctuationSuggestions, null, false, 0);
    }

    public static PunctuationSuggestions create(@Nullable String[] suggestions) {
        // Null and empty input both give an empty suggestion list rather than null.
        if (suggestions == null || suggestions.length == 0) {
            return new PunctuationSuggestions(new ArrayList<SuggestedWord>(0));
        }
        final ArrayList<SuggestedWord> words = new ArrayList<SuggestedWord>(suggestions.length);
        for (final String suggestion : suggestions) {
            words.add(wrapWord(suggestion));
        }
        return new PunctuationSuggestions(words);
    }

    /**
     * Returns the text that the key spec of the word at the given index stands for.
     */
    @Override
    public String getWordText(int index) {
        final String word = super.getWordText(index);
        final int code = KeySpecParser.getCode(word);
        // A spec marked as output text yields its full output string; any other spec yields the
        // single code point its code names.
        if (code == Key.CODE_OUTPUT_TEXT) {
            return KeySpecParser.getOutputText(word);
        }
        return com.android.inputmethod.latin.common.StringUtils.newSingleCodePointString(code);
    }

    @Override
    public SuggestedWord getSuggestedWordAt(int index) {
        // A new word is built on each call, carrying the resolved text rather than the stored
        // spec.
        return wrapWord(getWordText(index));
    }

    @Override
    public String toString() {
        return "PunctuationSuggestions:  words=" + Arrays.toString(words.toArray());
    }

    private static SuggestedWord wrapWord(String punctuation) {
        // Every punctuation word gets the same fixed extra arguments, so entries differ only in
        // their text.
        return new SuggestedWord(punctuation, "", -1, 5);
    }
}
