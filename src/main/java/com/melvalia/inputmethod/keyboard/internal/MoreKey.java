package com.melvalia.inputmethod.keyboard.internal;

/**
 * One entry of a key's long-press panel. displayText starts as baseText and may be prefixed
 * later (VariationalKeyboard.transformKeys).
 */
public class MoreKey {
    public final String mLabel;
    public final int code;
    public final String baseText;
    public String displayText;

    public MoreKey(String spec) {
        mLabel = spec;
        code = KeySpecParser.getCode(spec);
        baseText = spec;
        displayText = spec;
    }
}
