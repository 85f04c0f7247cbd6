/*
 * Classifies an editor from the class, variation and action bits of EditorInfo.inputType and
 * imeOptions, each taken out with the matching InputType or EditorInfo mask. The password helpers
 * compare class and variation bits together, and isSpecialInput builds on isSearchAction.
 */
package com.melvalia.inputmethod.imecontrol.utils;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.melvalia.inputmethod.util.BrowserHints;

/**
 * TextEditor InputType Utils
 */
public final class InputTypeUtils implements InputType {

    /**
     * Null gives false. Search and go editors with normal or URI variation count first. After
     * that, number and phone classes count, and text counts only for the listed variations, so
     * TYPE_CLASS_TEXT alone returns false.
     */
    public static boolean isSpecialInput(EditorInfo editorInfo) {
        if (editorInfo == null) return false;

        if (isSearchAction(editorInfo)) return true;

        int inputType = editorInfo.inputType & TYPE_MASK_CLASS;
        switch (inputType) {
            case TYPE_CLASS_NUMBER:
            case TYPE_CLASS_PHONE:
                return true;
            case TYPE_CLASS_TEXT:
                int variationType = editorInfo.inputType & TYPE_MASK_VARIATION;
                switch (variationType) {
                    case TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    case TYPE_TEXT_VARIATION_EMAIL_SUBJECT:
                    case TYPE_TEXT_VARIATION_PERSON_NAME:
                    case TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
                    case TYPE_TEXT_VARIATION_PASSWORD:
                    case TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                    case TYPE_TEXT_VARIATION_PHONETIC:
                    case TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                    case TYPE_TEXT_VARIATION_WEB_PASSWORD:
                        return true;
                }
        }
        return false;
    }

    public static boolean isSearchAction(EditorInfo editorInfo) {
        if (editorInfo == null) return false;

        int action = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        switch (action) {
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_GO:
                // Only the variation bits are checked here, not the class. Since
                // TYPE_TEXT_VARIATION_NORMAL is 0, an editor with IME_ACTION_SEARCH and inputType
                // TYPE_CLASS_TEXT matches.
                int variationType = editorInfo.inputType & TYPE_MASK_VARIATION;
                switch (variationType) {
                    case TYPE_TEXT_VARIATION_NORMAL:
                    case TYPE_TEXT_VARIATION_URI:
                        return true;
                }
        }
        return false;
    }

    /**
     * Variation values repeat across classes; for example, text URI and number password are both
     * 0x10, so the class bits must be kept to tell them apart. Returns true for text with password
     * or web password variation, and for number with password variation.
     */
    public static boolean isPasswordVariation(int inputType) {
        // class and variation bits together
        int variation = inputType & (TYPE_MASK_CLASS | TYPE_MASK_VARIATION);
        return isPasswordType(variation)
                || isVisiblePasswordType(variation)
                || isWebEditTextType(variation);
    }

    public static boolean isPlainPassword(int inputType) {
        return isPasswordType(inputType & (TYPE_MASK_CLASS | TYPE_MASK_VARIATION));
    }

    private static boolean isPasswordType(int variation) {
        return variation == (TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD);
    }

    private static boolean isVisiblePasswordType(int variation) {
        return variation == (TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    private static boolean isWebEditTextType(int variation) {
        return variation == (TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * All three fields must be present before the browser hint table is consulted; any null gives
     * false.
     */
    public static boolean isHintBlocked(EditorInfo editorInfo) {
        return editorInfo != null
                && editorInfo.hintText != null
                && editorInfo.packageName != null
                && BrowserHints.isBrowserHintMatch(editorInfo.packageName, editorInfo.hintText.toString());
    }

    /**
     * editorInfo must not be null. The no-enter-action flag wins over a custom action label, a
     * label gives the fixed value 256, and otherwise the action bits are returned.
     */
    public static int getImeActionId(final EditorInfo editorInfo) {
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        } else if (editorInfo.actionLabel != null) {
            return 256;
        } else {
            // Note: this is different from editorInfo.actionId, hence "ImeActionId"
            return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        }
    }
    /**
     * True only when the class is text and the variation is visible password.
     */
    public static boolean isWebEmailType(int inputType) {
        return (inputType & (TYPE_MASK_CLASS | TYPE_MASK_VARIATION))
                == (TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }
}
