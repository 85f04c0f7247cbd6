/*
 * Builds the keyboard shown for a key's more keys. Builder lays them out left to right, then top
 * to bottom, in a grid of equal cells and sizes the keyboard to that grid, and build wraps the
 * resulting params.
 */
package com.melvalia.inputmethod.keyboard;

import android.support.annotation.NonNull;

import com.melvalia.inputmethod.keyboard.internal.KeyboardParams;
import com.melvalia.inputmethod.keyboard.internal.MoreKey;

/**
 * The small keyboard shown on a long press: the parent key's more keys, in rows of at most the
 * parent's column count.
 */
public class MoreKeysKeyboard extends Keyboard {

    /**
     * Package-private: instances come from Builder.build.
     */
    MoreKeysKeyboard(@NonNull KeyboardParams params) {
        super(params);
    }

    public static class Builder {
        private final KeyboardParams mParams = new KeyboardParams();
        private final Key mParentKey;

        public Builder(@NonNull Key parentKey, @NonNull Keyboard parentKeyboard, int keyWidth,
                       int rowHeight) {
            mParentKey = parentKey;
            final MoreKey[] moreKeys = parentKey.getMoreKeys();
            final int count = moreKeys == null ? 0 : moreKeys.length;
            // Column count is the key's own setting when positive, else the keyboard's maximum,
            // capped at the key count and at least 1; e.g. 5 keys with a maximum of 3 give 3
            // columns and (5 + 2) / 3 = 2 rows.
            final int columns = Math.max(1, Math.min(count,
                    parentKey.getMoreKeysColumnNumber() > 0 ? parentKey.getMoreKeysColumnNumber()
                            : parentKeyboard.mMaxMoreKeysKeyboardColumn));
            final int rows = count == 0 ? 0 : (count + columns - 1) / columns;
            mParams.mId = parentKeyboard.mId;
            mParams.mOccupiedWidth = columns * keyWidth;
            mParams.mOccupiedHeight = rows * rowHeight;
            mParams.mBaseWidth = mParams.mOccupiedWidth;
            mParams.mBaseHeight = mParams.mOccupiedHeight;
            mParams.mDefaultKeyWidth = keyWidth;
            mParams.mDefaultRowHeight = rowHeight;
            // Grid sizes stay at least 1 even with no keys, where the keyboard measures 0 by 0.
            mParams.GRID_WIDTH = Math.max(1, columns);
            mParams.GRID_HEIGHT = Math.max(1, rows);
            for (int i = 0; i < count; i++) {
                final MoreKey moreKey = moreKeys[i];
                // Key i sits at column i % columns and row i / columns; with 3 columns, key 4 is
                // at column 1, row 1.
                final int x = (i % columns) * keyWidth;
                final int y = (i / columns) * rowHeight;
                // Only text-output keys carry output text, which is their display text.
                mParams.onAddKey(new Key(moreKey.displayText, moreKey.code,
                        moreKey.code == Key.CODE_OUTPUT_TEXT ? moreKey.displayText : null, null,
                        0, 1, x, y, keyWidth, rowHeight, 0, 0));
            }
        }

        public Key getParentKey() {
            return mParentKey;
        }

        @NonNull
        public MoreKeysKeyboard build() {
            return new MoreKeysKeyboard(mParams);
        }
    }
}
