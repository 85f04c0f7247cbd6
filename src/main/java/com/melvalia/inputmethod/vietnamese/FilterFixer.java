/*
 * Applies one regex-gated rewrite keyed by the word's last letter. If the mark-free word matches
 * that letter's pattern, the third character from the end becomes the letter, in that character's
 * case, and toneApplied is raised for the caller. The one tone mark lifted from the last four
 * characters is put back at its old index afterwards.
 */
package com.melvalia.inputmethod.vietnamese;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Item: 正则替换处理器
 */
public class FilterFixer {
    /**
     * Set on a hit and never cleared here; the caller resets it before each call.
     */
    protected boolean toneApplied;
    /**
     * Maps a lowercased last letter to a regex that the whole mark-free word, in its typed case,
     * must match.
     */
    protected HashMap<String, String> filterMap = new HashMap<>();

    protected FilterFixer() {

    }

    protected String applyFilter(String word) {
        if (word == null) {
            return "";
        }

        // Words under three characters are left alone, since the rewrite reaches three places
        // back.
        if (word.length() < 3) {
            return word;
        }

        StringBuilder sb = new StringBuilder(word);
        int len = sb.length();
        int start = len - Math.min(len, 4);
        String suffix = sb.substring(start);
        Matcher matcher = Pattern.compile("[\u0323\u0301\u0300\u0303\u0309]").matcher(suffix);
        boolean hasMark = false;
        int markStart = 0;
        char toneMark = 0;
        if (matcher.find()) {
            hasMark = true;
            toneMark = matcher.group().charAt(0);
            markStart = start + matcher.start();
            sb.deleteCharAt(markStart);
            len--;
        }

        String key = sb.substring(len - 1).toLowerCase();
        if (filterMap.containsKey(key)) {
            String ruleRegex = filterMap.get(key);
            if (sb.toString().matches(ruleRegex)) {
                // Example: mark-free 'xAyk' with key 'k' turns index 1 into 'K', giving 'xKyk';
                // the trailing letter itself stays.
                if (Character.isLowerCase(sb.charAt(sb.length() - 3))) {
                    sb.replace(len - 3, len - 2, key);
                } else {
                    sb.replace(len - 3, len - 2, key.toUpperCase());
                }
                toneApplied = true;
            }
        }

        if (hasMark) {
            // One character is swapped for one, so the length is unchanged and the old index still
            // fits.
            sb.insert(markStart, toneMark);
        }

        return sb.toString();
    }
}
