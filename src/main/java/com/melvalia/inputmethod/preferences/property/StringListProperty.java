/*
 * Stores a list of strings as one string with a separator and splits it again when read. The
 * separator falls back to "," when it is null or empty, and the list setters join the list before
 * delegating to the inherited string setters.
 */
package com.melvalia.inputmethod.preferences.property;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class StringListProperty extends StringProperty {

    /**
     * Passed to String.split, which reads it as a regular expression, so separators such as "|" or
     * "." do not split on the literal character.
     */
    private final String split;

    public StringListProperty(int group, String key, String defaultValue, String split) {
        super(group, key, defaultValue);
        this.split = TextUtils.isEmpty(split) ? "," : split;
    }

    public StringListProperty(int group, String key, List<String> defaultValue, String split) {
        // The list default is joined eagerly, so the stored default is a single string; a null or
        // empty list gives "".
        super(group, key, join(defaultValue, TextUtils.isEmpty(split) ? "," : split));
        this.split = TextUtils.isEmpty(split) ? "," : split;
    }

    @NonNull
    public List<String> getListValue() {
        // An empty or null stored string gives an empty list, never null.
        return split(getValue(), split);
    }

    public final void setValueAndNoCommit(List<String> list) {
        setValueAndNoCommit(join(list, split));
    }

    public final void setValueAndApply(List<String> list) {
        setValueAndApply(join(list, split));
    }

    public final void setValueAndCommit(List<String> list) {
        setValueAndCommit(join(list, split));
    }

    /**
     * String.split drops trailing empty strings, so "a,b,," gives [a, b], while a leading empty
     * part such as ",a" is kept as "".
     */
    private static List<String> split(String str, String separate) {
        List<String> strList = new ArrayList<>();
        if (str == null || "".equals(str)) {
            return strList;
        }
        String[] parts = str.split(separate);
        for (int i = 0; i < parts.length; i++) {
            strList.add(parts[i]);
        }
        return strList;
    }

    /**
     * A list holding only one empty string joins to "" and reads back as an empty list, so such a
     * list does not survive a round trip.
     */
    private static String join(List<String> strList, String separate) {
        if (strList == null || strList.isEmpty()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        boolean isFirst = true;
        for (String str : strList) {
            if (isFirst) {
                isFirst = false;
            } else {
                buffer.append(separate);
            }
            buffer.append(str);
        }
        return buffer.toString();
    }

}
