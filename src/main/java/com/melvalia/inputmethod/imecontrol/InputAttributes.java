/*
 * Derives, once per editor, which typing aids a field allows from the class, variation and flags
 * of its EditorInfo input type. Password-like fields and address fields (email, web email, URI)
 * lose suggestions, auto spaces, symbol pairs and the period shortcut. A null EditorInfo is read
 * as TYPE_NULL, which is not the text class, so it allows no aids and getFastInputMode returns 1
 * for it. matchesInputType lets a caller tell whether a later EditorInfo carries the same input
 * type.
 */
package com.melvalia.inputmethod.imecontrol;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.melvalia.inputmethod.imecontrol.utils.InputTypeUtils;

/**
 * What the editor's EditorInfo allows: suggestions, auto spaces, auto correction, symbol pairs,
 * the period shortcut and the fast-input bar. A null EditorInfo allows nothing.
 */
public final class InputAttributes {
    public final String packageName;
    public final boolean canShowSuggestions;
    public final boolean canShowSuggestionsChinese;
    public final boolean shouldInsertSpaces;
    public final boolean disableAutoCorrect;
    public final boolean applicationSpecifiedCompletions;
    public final boolean autoSymbolPair;
    public final boolean periodShortcut;
    /**
     * Email and web address fields open the fast-input bar on its second page.
     */
    public final boolean isSecondPage;
    private final int mInputType;
    private final boolean mIsPassword;

    public InputAttributes(final EditorInfo editorInfo, final String packageNameForPrivateImeOptions) {
        mInputType = editorInfo != null ? editorInfo.inputType : InputType.TYPE_NULL;
        packageName = editorInfo != null ? editorInfo.packageName : null;
        final int inputClass = mInputType & InputType.TYPE_MASK_CLASS;
        final int variation = mInputType & InputType.TYPE_MASK_VARIATION;
        mIsPassword = InputTypeUtils.isPasswordVariation(mInputType)
                || InputTypeUtils.isWebEmailType(mInputType);
        final boolean isText = inputClass == InputType.TYPE_CLASS_TEXT;
        final boolean isAddress = variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI;
        final boolean noSuggestions = (mInputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
        final boolean autoComplete = (mInputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;

        canShowSuggestions = isText && !mIsPassword && !isAddress
                && variation != InputType.TYPE_TEXT_VARIATION_FILTER && !noSuggestions;
        // Unlike canShowSuggestions, this ignores the filter variation and the no-suggestions
        // flag.
        canShowSuggestionsChinese = isText && !mIsPassword && !isAddress;
        shouldInsertSpaces = isText && !mIsPassword && !isAddress;
        // Auto correction is off outside plain text fields, and also in text fields that ask for
        // none of auto correct, auto complete and multi-line; && binds tighter than ||, so those
        // three tests form one clause. Example: a single-line field with only TYPE_CLASS_TEXT has
        // none of the three flags, so correction is disabled.
        disableAutoCorrect = !isText || mIsPassword || isAddress
                || (mInputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0 && !autoComplete
                && (mInputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0;
        applicationSpecifiedCompletions = autoComplete;
        autoSymbolPair = isText && !mIsPassword && !isAddress;
        periodShortcut = isText && !mIsPassword && !isAddress;
        isSecondPage = isText && isAddress;
    }

    public boolean isTypeNull() {
        return mInputType == InputType.TYPE_NULL;
    }

    /**
     * 1 hides the fast-input bar (passwords and fields that are not text), 0 leaves it to the user.
     */
    public int getFastInputMode() {
        // The class test repeats the constructor's, so a null or non-text EditorInfo also hides
        // the bar.
        if (mIsPassword || (mInputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return 1;
        }
        return 0;
    }

    public boolean matchesInputType(final EditorInfo editorInfo) {
        return editorInfo != null && editorInfo.inputType == mInputType;
    }
}
