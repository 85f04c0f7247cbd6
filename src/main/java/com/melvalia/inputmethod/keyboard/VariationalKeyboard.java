/*
 * Keys flagged in the skin config as vowel or vowel-consonant get relabeled by putting a prefix
 * text in front of their more-key base texts, and that prefix can be taken off again. The Builder
 * makes every key a VarKey and reads the flags for each key from its config prefix. It collects
 * the flagged keys into one list and hands that list to the keyboard it builds. After that,
 * transformKeys applies a prefix and resetKeys restores the original labels. updateMoreKeysParams
 * copies the current more-key texts onto popup keys, and getLastMoreKeySpecCodeInput turns a
 * transformed vowel-consonant key into the code to input.
 */
package com.melvalia.inputmethod.keyboard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.inputmethod.latin.common.StringUtils;
import com.melvalia.inputmethod.keyboard.internal.KeyboardBuilder;
import com.melvalia.inputmethod.keyboard.internal.KeyboardParams;
import com.melvalia.inputmethod.keyboard.internal.MoreKey;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;

import java.util.ArrayList;
import java.util.List;

public class VariationalKeyboard extends Keyboard {
    /**
     * Holds only keys flagged vowel or vowel-consonant; every element must be a VarKey because
     * both loops below cast without checking.
     */
    private List<Key> variationalKeys = new ArrayList<>();

    /**
     * The prefix last applied, or null while keys show their original labels; it lets
     * transformKeys skip a repeated prefix and resetKeys skip when nothing was applied.
     */
    private String mPreAdditionText;

    public VariationalKeyboard(@NonNull KeyboardParams params) {
        super(params);
    }

    /**
     * A popup key whose code matches one of the target's more keys takes that more key's current
     * display text, so popups opened after transformKeys show prefixed texts; targets that are not
     * flagged VarKeys are left unchanged.
     */
    public void updateMoreKeysParams(@NonNull Key moreKeyTarget, @NonNull MoreKeysKeyboard moreKeysKeyboard) {
        if (!(moreKeyTarget instanceof VarKey)
                || !(((VarKey) moreKeyTarget).isVowelConsonant || ((VarKey) moreKeyTarget).isVowel))
            return;

        List<Key> variationalSortedKeys = moreKeysKeyboard.getSortedKeys();
        if (variationalSortedKeys.isEmpty()) {
            return;
        }

        for (MoreKey moreKey : moreKeyTarget.getMoreKeys()) {
            // The scan does not stop at the first match, so every popup key sharing the code is
            // relabeled.
            for (int i=0; i<variationalSortedKeys.size(); i++) {
                Key key = variationalSortedKeys.get(i);
                if (key.getCode() == moreKey.code) {
                    if (!moreKey.baseText.equals(moreKey.displayText)) {
                        key.setLabel(moreKey.displayText);
                    } else {
                        key.setLabel(moreKey.baseText);
                    }
                }
            }
        }

    }

    public void transformKeys(String additionText) {
        // Calling twice with an equal prefix does nothing the second time, because the texts
        // already carry it.
        if (mPreAdditionText != null && mPreAdditionText.equals(additionText)) {
            return;
        }
        mPreAdditionText = additionText;
        for (Key key : variationalKeys) {
            VarKey varKey = (VarKey)key;
            MoreKey[] moreKeys = varKey.getMoreKeys();
            if (moreKeys == null || moreKeys.length <= 0) {
                continue;
            }
            // A vowel key prefixes all its more keys but relabels itself only if one of them has
            // the key's own code; other keys prefix just the last more key and always take it as
            // label, e.g. prefix "x" with last base "a" gives label "xa".
            if (varKey.isVowel) {
                for (int moreIndex=0; moreIndex<moreKeys.length; moreIndex++) {
                    MoreKey moreKey = moreKeys[moreIndex];
                    moreKey.displayText = additionText + moreKey.baseText;
                    if (varKey.getCode() == moreKey.code) {
                        key.setLabel(moreKey.displayText);
                    }
                }
            } else {
                MoreKey moreKey = moreKeys[moreKeys.length-1];
                moreKey.displayText = additionText + moreKey.baseText;
                key.setLabel(moreKey.displayText);
            }
        }
    }

    /**
     * Undoes transformKeys: labels go back to the text captured at parse time and display texts go
     * back to base texts; it does nothing if no prefix is applied.
     */
    public void resetKeys() {
        if (mPreAdditionText == null) {
            return;
        }
        mPreAdditionText = null;
        for (Key key : variationalKeys) {
            VarKey varKey = (VarKey)key;
            MoreKey[] moreKeys = varKey.getMoreKeys();
            if (moreKeys == null || moreKeys.length <= 0) {
                continue;
            }
            key.setLabel(varKey.originalText);
            if (varKey.isVowel) {
                for (int i = 0; i < moreKeys.length; ++i) {
                    final MoreKey moreKey = moreKeys[i];
                    moreKey.displayText = moreKey.baseText;
                }
            } else {
                final MoreKey moreKey = moreKeys[moreKeys.length-1];
                moreKey.displayText = moreKey.baseText;
            }
        }
    }

    /**
     * Stores the given list itself, so the builder and keyboard share one list.
     */
    public void setVariationalKeys(List<Key> variationalKeys) {
        this.variationalKeys = variationalKeys;
    }

    /**
     * The flags come from the skin config, and originalText is the label as parsed, before any
     * prefix.
     */
    public static class VarKey extends Key {
        public String originalText;
        public boolean isVowel;
        public boolean isConsonant;
        public boolean isVowelConsonant;

        public VarKey(@NonNull String keySection, @Nullable String label, int code, @Nullable String outputText, @Nullable String hintLabel, int labelFlags, int backgroundType, int y, int x, int width, int height, int horizontalGap, int verticalGap) {
            super(keySection, label, code, outputText, hintLabel, labelFlags, backgroundType, y, x, width, height, horizontalGap, verticalGap);
        }

        /**
         * Returns -1 for a non-VarKey, a missing or unchanged label, a vowel-only key or no more
         * keys. A transformed vowel-consonant key yields its last more key's base text as a code
         * point if that text is one code point, else CODE_OUTPUT_TEXT.
         */
        public static int getLastMoreKeySpecCodeInput(@NonNull Key key) {
            if (!(key instanceof VarKey)) {
                return -1;
            }
            VarKey varKey = (VarKey) key;
            if (varKey.originalText == null || varKey.getLabel() == null || varKey.originalText.equals(varKey.getLabel())) {
                return -1;
            }

            if (varKey.isVowelConsonant) {
                MoreKey[] moreKeys = varKey.getMoreKeys();
                if (moreKeys == null || moreKeys.length <= 0) {
                    return -1;
                }
                String lastText = moreKeys[moreKeys.length - 1].baseText;
                if (StringUtils.codePointCount(lastText) == 1) {
                    return lastText.codePointAt(0);
                }
                // text that is not a single code point
                return Key.CODE_OUTPUT_TEXT;
            } else if (varKey.isVowel) {
            }
            return -1;
        }
    }

    public static class Builder extends KeyboardBuilder {
        private List<Key> variationalKeys = new ArrayList<>();
        public Builder(Context context, @NonNull KeyboardParams params) {
            super(context, params);
        }

        /**
         * Overriding the factory makes every parsed key a VarKey, which the casts in
         * parserMoreAttr and the keyboard rely on.
         */
        @Override
        protected Key getKey(@NonNull String keySection, @Nullable String label, int code, @Nullable String outputText, @Nullable String hintLabel, int labelFlags, int backgroundType, int y, int x, int width, int height, int horizontalGap, int verticalGap) {
            return new VarKey(keySection, label, code, outputText, hintLabel, labelFlags, backgroundType, y, x, width, height, horizontalGap, verticalGap);
        }

        @Override
        protected void parserMoreAttr(Key key, String prefix, IniConfig config) {
            VarKey varKey = (VarKey) key;
            varKey.originalText = key.getLabel();
            varKey.isVowel = SkinDrawables.getBoolean(config, prefix, "VOWEL", false);
            varKey.isConsonant = SkinDrawables.getBoolean(config, prefix, "CONSONANT", false);
            varKey.isVowelConsonant = SkinDrawables.getBoolean(config, prefix, "VOWEL_CONSONANT", false);
            if (varKey.isVowelConsonant || varKey.isVowel) {
                variationalKeys.add(varKey);
            }
        }

        @Override
        @NonNull
        public Keyboard build() {
            // The collected list is passed by reference, not copied.
            VariationalKeyboard keyboard = new VariationalKeyboard(mParams);
            keyboard.setVariationalKeys(variationalKeys);
            return keyboard;
        }
    }
}
