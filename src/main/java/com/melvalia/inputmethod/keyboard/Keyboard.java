/*
 * Immutable snapshot of a built keyboard. Its fields are copied from KeyboardParams once, and the
 * constructor also builds a ProximityInfo and a KeyboardLayout over the sorted key list. getKey
 * and hasKey share a SparseArray cache of code-to-key lookups and synchronize on it. That cache
 * also remembers misses as null. The other methods read the sorted keys to give key-centre
 * coordinates for codes, per-key letter groups, a handwriting pad key and the nearest keys to a
 * touch point clamped to the occupied area.
 */
package com.melvalia.inputmethod.keyboard;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.inputmethod.latin.common.CoordinateUtils;
import com.melvalia.inputmethod.keyboard.internal.KeyboardViewAttributes;
import com.melvalia.inputmethod.keyboard.internal.MoreKey;
import com.melvalia.inputmethod.keyboard.internal.KeyStyle;
import com.melvalia.inputmethod.keyboard.internal.IconsSet;
import com.melvalia.inputmethod.keyboard.internal.KeyboardParams;
import com.melvalia.inputmethod.keyboard.internal.KeyboardRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Keyboard {
    public final int mThemeId = 0;
    public final IconsSet mIconsSet = null;
    public final int mMoreKeysTemplate = 0;
    @NonNull
    public final KeyboardId mId;
    /**
     * Maps a key code to its Key, or to null once a lookup has found no key. It is read and
     * written only inside synchronized blocks on itself.
     */
    private final SparseArray<Key> mKeyCache = new SparseArray();
    private boolean mSupportAutoCaps;

    public final int mBaseHeight;
    public final int mBaseWidth;
    @NonNull
    private final KeyboardLayout mKeyboardLayout;
    @NonNull
    private final ProximityInfo mProximityInfo;
    public final int mMaxMoreKeysKeyboardColumn;
    public final int mMostCommonKeyHeight;
    public final int mMostCommonKeyWidth;
    public final int mOccupiedHeight;
    public final int mOccupiedWidth;
    @NonNull
    public final List<Key> mShiftKeys;
    @NonNull
    public final List<Key> mAltCodeKeysWhileTyping;
    public final KeyStyle mKeyVisualAttributes;
    public final KeyboardViewAttributes mKeyboardViewVisualAttributes;
    @NonNull
    protected final List<Key> mSortedKeys;
    public final int mTopPadding;
    public final List<KeyboardRow> rows;
    public final int mVerticalGap;

    public Keyboard(@NonNull KeyboardParams params) {
        this.rows = params.rows;
        this.mId = params.mId;
        this.mOccupiedHeight = params.mOccupiedHeight;
        this.mOccupiedWidth = params.mOccupiedWidth;
        this.mBaseHeight = params.mBaseHeight;
        this.mBaseWidth = params.mBaseWidth;
        this.mMostCommonKeyHeight = params.mMostCommonKeyHeight;
        this.mMostCommonKeyWidth = params.mMostCommonKeyWidth;
        this.mMaxMoreKeysKeyboardColumn = params.mMaxMoreKeysKeyboardColumn;
        this.mKeyVisualAttributes = params.mKeyVisualAttributes;
        this.mKeyboardViewVisualAttributes = params.mKeyboardViewVisualAttributes;
        this.mTopPadding = params.mTopPadding;
        this.mVerticalGap = params.mVerticalGap;
        this.mSupportAutoCaps = params.mSupportAutoCaps;
        // The sorted keys are copied into a new ArrayList before wrapping, so later changes to the
        // params list do not show here. The shift and alt-code lists are wrapped directly and stay
        // read-only views of the params lists.
        this.mSortedKeys = Collections.unmodifiableList(new ArrayList(params.mSortedKeys));
        this.mShiftKeys = Collections.unmodifiableList(params.mShiftKeys);
        this.mAltCodeKeysWhileTyping = Collections.unmodifiableList(params.mAltCodeKeysWhileTyping);
        // Built after the fields above, because both the proximity grid and the layout take the
        // occupied size, the most common key size and the sorted keys.
        this.mProximityInfo = new ProximityInfo(params.GRID_WIDTH, params.GRID_HEIGHT, this.mOccupiedWidth, this.mOccupiedHeight, this.mMostCommonKeyWidth, this.mMostCommonKeyHeight, this.mSortedKeys, params.mTouchPositionCorrection);
        this.mKeyboardLayout = KeyboardLayout.newKeyboardLayout(this.mSortedKeys, this.mMostCommonKeyWidth, this.mMostCommonKeyHeight, this.mOccupiedWidth, this.mOccupiedHeight);
    }

    /**
     * Concatenates the non-null labels of the given more keys in order, so labels "a" and "b" give
     * "ab". Returns null for a null or empty array, but "" when every entry lacks a label.
     */
    private String getString(MoreKey[] moreKeys) {
        if ((moreKeys == null) || (moreKeys.length == 0)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int i = moreKeys.length;
        int j = 0;
        while (j < i) {
            MoreKey moreKey = moreKeys[j];
            if ((moreKey != null) && (moreKey.mLabel != null)) {
                builder.append(moreKey.mLabel);
            }
            j++;
        }
        return builder.toString();
    }

    @NonNull
    public int[] getCoordinates(@NonNull int[] codes) {
        // Each code maps to the centre of its key, or to (-1,-1) when getKey finds none. For
        // example, a key at x=10 with width 20 gives x=20.
        int i = codes.length;
        int[] coordinates = CoordinateUtils.newCoordinateArray(i);
        int j = 0;
        while (j < i) {
            int k = codes[j];
            Key key = getKey(k);
            if (key == null) {
                CoordinateUtils.setXYInArray(coordinates, j, -1, -1);
            } else {
                CoordinateUtils.setXYInArray(coordinates, j, key.getX() + key.getWidth() / 2, key.getY() + key.getHeight() / 2);
            }
            j++;
        }
        return coordinates;
    }

    @NonNull
    public String[] getLetterDiv(String language) {
        List sortedKeys = this.mSortedKeys;
        int i = sortedKeys.size();
        StringBuilder builder = new StringBuilder();
        String[] kb = null;
        // The grouped form is used when the keyboard supports auto caps or the language is exactly
        // "ar_SA". Every other case takes the flat form below.
        if ((this.mSupportAutoCaps) || ("ar_SA".equals(language))) {
            // One entry per key: lower case label, hint letters and upper case label joined
            kb = new String[i];
            // p counts filled slots. Keys that are skipped leave the trailing entries of kb null,
            // so callers get an array of the key count with nulls at the end.
            int p = 0;
            for (int k = 0; k < i; k++) {
                Key key = (Key) sortedKeys.get(k);
                if (!isFunctionKey(key)) {
                    String label = key.getLabel();
                    if (!TextUtils.isEmpty(label)) {
                        String lower = label.toLowerCase();
                        String upper = label.toUpperCase();
                        builder.append(lower);
                        String hint = key.getHintLabel();
                        if (!TextUtils.isEmpty(hint)) {
                            // Hint pieces are appended with their commas removed. For example,
                            // label "e" with hint "é,ê" yields "eéêE".
                            String[] split = hint.split(",");
                            for (String s:split
                                 ) {
                                builder.append(s);
                            }
                        }
                        // The upper case form is added only when it differs, so a digit label "1"
                        // yields "1" rather than "11".
                        if (!TextUtils.equals(lower, upper)) {
                            builder.append(upper);
                        }
                        String sb = builder.toString();
                        // Whitespace-only groups are dropped without taking a slot. The builder is
                        // still reset below.
                        if (sb.trim().length() != 0) {
                            kb[p] = sb;
                            p++;
                        }
                        builder.setLength(0);
                    }
                }
            }
        } else {
            // Labels and the second hint character each take their own entry
            kb = new String[2 * i];
            int p = 0;
            for (int k = 0; k < i; k++) {
                Key key = (Key) sortedKeys.get(k);
                String label = key.getLabel();
                if (!isFunctionKey(key) && !"\u0964".equals(label)) {
                    if (!TextUtils.isEmpty(label)) {
                        kb[p] = label;
                        p++;
                    }
                    String hint = key.getHintLabel();
                    if ((!TextUtils.isEmpty(hint) && (hint.length() > 1))) {
                        // Only the hint's second char is taken, so hint "ab" adds "b". A one-char
                        // hint adds nothing.
                        kb[p] = hint.substring(1, 2);
                        p++;
                    }
                }
            }
        }
        return kb;
    }


    @Nullable
    public Key getGuideAnchorKey() {
        // Returns the fourteenth key in sorted order, or null when the keyboard has 13 keys or
        // fewer.
        if (this.mSortedKeys.size() > 13) {
            return (Key) this.mSortedKeys.get(13);
        }
        return null;
    }

    @Nullable
    public Key getKey(int code) {
        // Code -50 returns null at once and is never cached.
        if (code == -50) {
            return null;
        }
        synchronized (this.mKeyCache) {
            int j = this.mKeyCache.indexOfKey(code);
            // A cached null also counts as found here, so repeated misses for the same code skip
            // the scan.
            if (j >= 0) {
                return (Key) this.mKeyCache.valueAt(j);
            }
            Iterator iterator = getSortedKeys().iterator();
            while (iterator.hasNext()) {
                Key key = (Key) iterator.next();
                if (key.getCode() != code) {
                    continue;
                }
                // With duplicate codes, the first key in sorted order is cached and returned.
                this.mKeyCache.put(code, key);
                return key;
            }
            this.mKeyCache.put(code, null);
            return null;
        }
    }

    @Nullable
    public Key.HandWritingPad getHandWritingPad(){
        Iterator<Key> it;
        Key next;
        it = getSortedKeys().iterator();
        do {
            if (!it.hasNext()) {
                return null;
            }
            next = it.next();
        }while(!(next instanceof Key.HandWritingPad));
        return (Key.HandWritingPad)next;
    }

    @NonNull
    public ProximityInfo getProximityInfo() {
        return this.mProximityInfo;
    }

    @NonNull
    public KeyboardLayout getKeyboardLayout() {
        return this.mKeyboardLayout;
    }

    @NonNull
    public List<Key> getSortedKeys() {
        return this.mSortedKeys;
    }

    private boolean isFunctionKey(Key key) {
        int code = key.getCode();
        // These codes count as function keys and are left out of both forms of getLetterDiv.
        if ((code == -10) || (code == Key.CODE_DELETE) || (code == Key.CODE_SHIFT) || (code == 10) || (code == Key.CODE_SPACE)) {
            return true;
        }
        return false;
    }

    public boolean hasKey(@NonNull Key key) {
        synchronized (this.mKeyCache) {
            // SparseArray.indexOfValue compares by identity, so only the same Key instance counts,
            // not an equal one.
            if (this.mKeyCache.indexOfValue(key) >= 0) {
                return true;
            }
            Iterator iterator = getSortedKeys().iterator();
            while (iterator.hasNext()) {
                Key sortedKey = (Key) iterator.next();
                if (sortedKey != key) {
                    continue;
                }
                // Caches the found key under its code. This overwrites whatever getKey stored for
                // that code, including a remembered null.
                this.mKeyCache.put(sortedKey.getCode(), sortedKey);
                return true;
            }
            return false;
        }
    }

    public boolean hasProximityCharsCorrection(int code) {
        // True for any code on an alphabet keyboard. On other keyboard types it is true only for
        // letter code points.
        if ((this.mId.mKeyboardType == KeyboardId.KEYBOARD_ALPHABET) || (Character.isLetter(code))) {
            return true;
        }
        return false;
    }

    public boolean isCombinationKeyboard() {
        return this.mId.isCombinationKeyboard();
    }

    public boolean isSupportAutoCaps() {
        // Auto caps is reported as off for combination keyboards, whatever the params said.
        return (this.mSupportAutoCaps) && (!isCombinationKeyboard());
    }

    @NonNull
    public List<Key> getNearestKeys(int x, int y) {
        // Clamps the point into the occupied area before the grid lookup. With a width of 1080,
        // x=-5 becomes 0 and x=2000 becomes 1079.
        x = Math.max(0, Math.min(x, this.mOccupiedWidth - 1));
        y = Math.max(0, Math.min(y, this.mOccupiedHeight - 1));
        return this.mProximityInfo.getNearestKeys(x, y);
    }

    @Override
    public String toString() {
        return this.mId.toString();
    }
}
