/*
 * Splits text into words. Runs of characters that SpacingAndPunctuations counts as word characters
 * are collected, and any other character ends the current word. Empty words are never added.
 */
package com.melvalia.inputmethod.util;

import android.support.annotation.NonNull;

import com.melvalia.inputmethod.preferences.SpacingAndPunctuations;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * word splitter
 * 
 */

public class WordSplitter {
    /**
     * split words
     */
    @NonNull
    public static List<String> splitWords(@NonNull String rawSrc) {
        List<String> list = new ArrayList<>();

        StringBuilder word = new StringBuilder();

        char[] ch = rawSrc.toCharArray();
        int count = ch.length;
        
        SpacingAndPunctuations punctuations = SpacingAndPunctuations.getInstance();

        for (int i = 0; i < count; i++) {
                if (punctuations.isWordCodePoint(ch[i])) {
                    word.append(ch[i]);
                } else {
                    // A supplementary character starting here is decoded from its surrogate pair.
                    // A letter joins the current word, while any other such character is dropped
                    // without ending the word, and the low surrogate is skipped. If 'a' and 'b'
                    // are word characters, an emoji between them yields "ab".
                    if (i < count - 1 && Character.isSurrogatePair(ch[i], ch[i + 1])) {
                        char[] surrogate = {ch[i], ch[i + 1] };
                        int codePoint = Character.codePointBefore(surrogate, surrogate.length);
                        if (Character.isLetter(codePoint)) {
                            word.append(String.valueOf(surrogate));
                        }
                        i += 1;
                    } else {
                        if (word.length() > 0) {
                            list.add(word.toString());
                            word.setLength(0);
                        }
                    }
                }
        }

        if (word.length() > 0) {
            list.add(word.toString());
        }

        return list;
    }
}
