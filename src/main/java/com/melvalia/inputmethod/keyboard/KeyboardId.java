/*
 * Identifies one built keyboard so it can serve as a cache key. The constructor stores the
 * keyboard type, subtype, editor, size, layout file and combination flag, reduces the EditorInfo
 * to one of three editor types and precomputes the hash. equals and hashCode both use the reduced
 * editor type rather than the EditorInfo, so editors that differ only in options map to the same
 * id. The is* predicates classify the keyboard by its type number.
 */
package com.melvalia.inputmethod.keyboard;

import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.melvalia.inputmethod.imecontrol.MultiLingualSubtype;

import java.util.Arrays;
import java.util.Locale;

/**
 * Names one keyboard of a layout set: its type, the subtype (language), the editor it is for and
 * its size.
 */
public class KeyboardId {
    public static final int KEYBOARD_SYMBOLS = 0;
    public static final int KEYBOARD_SYMBOLS_SHIFTED = 1;
    public static final int KEYBOARD_COMBINATION_SHIFTED = 3;
    public static final int KEYBOARD_ALPHABET = 4;
    public static final int KEYBOARD_ALPHABET_SHIFTED = 5;
    public static final int KEYBOARD_ALPHABET_SHIFT_LOCKED = 6;
    public static final int KEYBOARD_GESTURE = 10;

    /**
     * Editor types: T_KEYS entries of a layout are chosen by mEditorType - EDITOR_TYPE_TEXT.
     */
    public static final int EDITOR_TYPE_TEXT = 22;
    public static final int EDITOR_TYPE_URI = 23;
    public static final int EDITOR_TYPE_EMAIL = 24;

    public final int mKeyboardType;
    public final MultiLingualSubtype mSubtype;
    public final EditorInfo mEditorInfo;
    public final int mEditorType;
    public final int mWidth;
    public final int mHeight;
    public final String mKeyboardLayoutFileName;
    private final boolean mCombination;
    /**
     * Computed once in the constructor; every field it covers is final, so it never goes stale.
     */
    private final int mHashCode;

    public KeyboardId(int keyboardType, MultiLingualSubtype subtype, EditorInfo editorInfo, int width,
                      int height, String keyboardLayoutFileName, boolean combination) {
        mKeyboardType = keyboardType;
        mSubtype = subtype;
        mEditorInfo = editorInfo;
        // Reduced to EDITOR_TYPE_TEXT, EDITOR_TYPE_URI or EDITOR_TYPE_EMAIL here; this value, not
        // mEditorInfo, takes part in equality.
        mEditorType = editorTypeOf(editorInfo);
        mWidth = width;
        mHeight = height;
        mKeyboardLayoutFileName = keyboardLayoutFileName;
        mCombination = combination;
        // Hashes exactly the fields equals compares, so equal ids give equal hashes; a null
        // subtype or file name hashes as 0.
        mHashCode = Arrays.hashCode(new Object[]{keyboardType, subtype, mEditorType, width, height,
                keyboardLayoutFileName, combination});
    }

    /**
     * A null editor counts as plain text. Example: TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI gives
     * EDITOR_TYPE_URI, while a number-class input whose variation bits equal the URI value gives
     * EDITOR_TYPE_TEXT, because the variation only counts inside the text class.
     */
    private static int editorTypeOf(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return EDITOR_TYPE_TEXT;
        }
        final int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        if ((editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                return EDITOR_TYPE_URI;
            }
            if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                return EDITOR_TYPE_EMAIL;
            }
        }
        return EDITOR_TYPE_TEXT;
    }

    public Locale getLocale() {
        return mSubtype.getLocale();
    }

    /**
     * Alphabet keyboards are the letter keyboards in all their shift states (types 3 to 7).
     */
    public boolean isAlphabetKeyboard() {
        // Range test: every type from 3 up to 9 passes, so of the declared types only symbols 0
        // and 1 and gesture 10 are excluded.
        return mKeyboardType >= KEYBOARD_COMBINATION_SHIFTED && mKeyboardType < KEYBOARD_GESTURE;
    }

    public boolean isCapKeyboard() {
        return mKeyboardType == KEYBOARD_COMBINATION_SHIFTED
                || mKeyboardType == KEYBOARD_ALPHABET_SHIFTED
                || mKeyboardType == KEYBOARD_ALPHABET_SHIFT_LOCKED;
    }

    /**
     * A keyboard built from a combination layout (letters joined into syllables, as the Hindi
     * combination layout does).
     */
    public boolean isCombinationKeyboard() {
        return mCombination;
    }

    public boolean isHandWritingModel() {
        return mKeyboardType == KEYBOARD_GESTURE;
    }

    /**
     * Two nulls match and one null does not; otherwise inputType, imeOptions and privateImeOptions
     * must agree, with two null option strings counted as equal.
     */
    public static boolean equivalentEditorInfoForKeyboard(EditorInfo a, EditorInfo b) {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
        return a.inputType == b.inputType
                && a.imeOptions == b.imeOptions
                && TextUtils.equals(a.privateImeOptions, b.privateImeOptions);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyboardId)) {
            return false;
        }
        KeyboardId other = (KeyboardId) o;
        // Editors compare only through mEditorType, so two text fields with different imeOptions
        // give equal ids; the subtype comparison is null-safe.
        return other.mKeyboardType == mKeyboardType
                && other.mEditorType == mEditorType
                && other.mWidth == mWidth
                && other.mHeight == mHeight
                && other.mCombination == mCombination
                && TextUtils.equals(other.mKeyboardLayoutFileName, mKeyboardLayoutFileName)
                && (other.mSubtype == null ? mSubtype == null : other.mSubtype.equals(mSubtype));
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public String toString() {
        return "[" + mKeyboardType + " " + mKeyboardLayoutFileName + " " + mWidth + "x" + mHeight
                + " editorType=" + mEditorType + "]";
    }
}
