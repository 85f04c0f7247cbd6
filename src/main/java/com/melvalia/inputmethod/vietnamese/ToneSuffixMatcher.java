/*
 * Tells whether a word ends in a listed two-letter suffix preceded by one of the letters allowed
 * for it; VietnameseEngine then leaves such a word unchanged.
 */
package com.melvalia.inputmethod.vietnamese;

import java.util.HashMap;
import java.util.Locale;

/**
 * Item: 过滤规则匹配器
 *
 */
public class ToneSuffixMatcher {
    /**
     * Lowercased two-letter suffix mapped to a string of allowed preceding characters.
     */
    protected HashMap<String, String> suffixMap = new HashMap<>();

    protected ToneSuffixMatcher() {

    }

    protected boolean isMarkableSuffix(String word) {
        if (word == null) {
            return false;
        }
        int len = word.length();
        if (len < 3) {
            return false;
        }
        String subStr = word.substring(len - 2);

        // Example: with 'ng' mapped to 'ao', 'Bang' gives true, because 'a' appears in 'ao'.
        return suffixMap.containsKey(subStr.toLowerCase(Locale.US)) &&
                suffixMap.get(subStr.toLowerCase(Locale.US)).indexOf(Character.toLowerCase(word.charAt(len - 3))) != -1;
    }
}
