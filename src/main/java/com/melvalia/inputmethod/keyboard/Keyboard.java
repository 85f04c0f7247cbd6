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

/**
 * Built once from KeyboardParams. Code-to-key lookups are cached lazily in mKeyCache, including
 * misses.
 */
public class Keyboard {
    public final int mThemeId = 0;
    public final IconsSet mIconsSet = null;
    public final int mMoreKeysTemplate = 0;
    @NonNull
    public final KeyboardId mId;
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

    public Keyboard(@NonNull KeyboardParams paramKeyboardParams) {
        this.rows = paramKeyboardParams.rows;
        this.mId = paramKeyboardParams.mId;
        this.mOccupiedHeight = paramKeyboardParams.mOccupiedHeight;
        this.mOccupiedWidth = paramKeyboardParams.mOccupiedWidth;
        this.mBaseHeight = paramKeyboardParams.mBaseHeight;
        this.mBaseWidth = paramKeyboardParams.mBaseWidth;
        this.mMostCommonKeyHeight = paramKeyboardParams.mMostCommonKeyHeight;
        this.mMostCommonKeyWidth = paramKeyboardParams.mMostCommonKeyWidth;
        this.mMaxMoreKeysKeyboardColumn = paramKeyboardParams.mMaxMoreKeysKeyboardColumn;
        this.mKeyVisualAttributes = paramKeyboardParams.mKeyVisualAttributes;
        this.mKeyboardViewVisualAttributes = paramKeyboardParams.mKeyboardViewVisualAttributes;
        this.mTopPadding = paramKeyboardParams.mTopPadding;
        this.mVerticalGap = paramKeyboardParams.mVerticalGap;
        this.mSupportAutoCaps = paramKeyboardParams.mSupportAutoCaps;
        // The sorted keys are copied, so later changes to the params list do not reach this
        // keyboard. The shift and alt-code lists are wrapped but not copied.
        this.mSortedKeys = Collections.unmodifiableList(new ArrayList(paramKeyboardParams.mSortedKeys));
        this.mShiftKeys = Collections.unmodifiableList(paramKeyboardParams.mShiftKeys);
        this.mAltCodeKeysWhileTyping = Collections.unmodifiableList(paramKeyboardParams.mAltCodeKeysWhileTyping);
        // This uses the sizes and sorted keys assigned above, so it must stay after those
        // assignments.
        this.mProximityInfo = new ProximityInfo(paramKeyboardParams.GRID_WIDTH, paramKeyboardParams.GRID_HEIGHT, this.mOccupiedWidth, this.mOccupiedHeight, this.mMostCommonKeyWidth, this.mMostCommonKeyHeight, this.mSortedKeys, paramKeyboardParams.mTouchPositionCorrection);
        this.mKeyboardLayout = KeyboardLayout.newKeyboardLayout(this.mSortedKeys, this.mMostCommonKeyWidth, this.mMostCommonKeyHeight, this.mOccupiedWidth, this.mOccupiedHeight);
    }

    /**
     * Returns null for a null or empty array. Null entries and null labels are skipped, so the
     * result can be an empty string.
     */
    private String getString(MoreKey[] paramArrayOfMoreKey) {
        if ((paramArrayOfMoreKey == null) || (paramArrayOfMoreKey.length == 0)) {
            return null;
        }
        StringBuilder localStringBuilder = new StringBuilder();
        int i = paramArrayOfMoreKey.length;
        int j = 0;
        while (j < i) {
            MoreKey localMoreKey = paramArrayOfMoreKey[j];
            if ((localMoreKey != null) && (localMoreKey.mLabel != null)) {
                localStringBuilder.append(localMoreKey.mLabel);
            }
            j++;
        }
        return localStringBuilder.toString();
    }

    @NonNull
    public int[] getCoordinates(@NonNull int[] paramArrayOfInt) {
        int i = paramArrayOfInt.length;
        int[] arrayOfInt = CoordinateUtils.newCoordinateArray(i);
        int j = 0;
        while (j < i) {
            int k = paramArrayOfInt[j];
            Key localKey = getKey(k);
            if (localKey == null) {
                CoordinateUtils.setXYInArray(arrayOfInt, j, -1, -1);
            } else {
                CoordinateUtils.setXYInArray(arrayOfInt, j, localKey.getX() + localKey.getWidth() / 2, localKey.getY() + localKey.getHeight() / 2);
            }
            j++;
        }
        return arrayOfInt;
    }

    @NonNull
    public String[] getLetterDiv(String language) {
        List localList = this.mSortedKeys;
        int i = localList.size();
        StringBuilder localStringBuilder = new StringBuilder();
        String[] kb = null;
        // The array has one slot per key. Function keys and empty results are not stored, so
        // trailing slots stay null. For example, label "a" with hint "1,2" gives "a12A". Case
        // conversion uses the default locale. This check reads the raw auto-caps flag, not
        // isSupportAutoCaps.
        if ((this.mSupportAutoCaps) || ("ar_SA".equals(language))) {
            // One entry per key: lower case label, hint letters and upper case label joined
            kb = new String[i];
            int p = 0;
            for (int k = 0; k < i; k++) {
                Key key = (Key) localList.get(k);
                if (!isFunctionKey(key)) {
                    String m = key.getLabel();
                    if (!TextUtils.isEmpty(m)) {
                        String n = m.toLowerCase();
                        String str1 = m.toUpperCase();
                        localStringBuilder.append(n);
                        String str2 = key.getHintLabel();
                        if (!TextUtils.isEmpty(str2)) {
                            String[] split = str2.split(",");
                            for (String s:split
                                 ) {
                                localStringBuilder.append(s);
                            }
                        }
                        if (!TextUtils.equals(n, str1)) {
                            localStringBuilder.append(str1);
                        }
                        String sb = localStringBuilder.toString();
                        if (sb.trim().length() != 0) {
                            kb[p] = sb;
                            p++;
                        }
                        localStringBuilder.setLength(0);
                    }
                }
            }
        } else {
            // Labels and the second hint character each take their own entry
            kb = new String[2 * i];
            int p = 0;
            for (int k = 0; k < i; k++) {
                Key key = (Key) localList.get(k);
                String m = key.getLabel();
                if (!isFunctionKey(key) && !"\u0964".equals(m)) {
                    if (!TextUtils.isEmpty(m)) {
                        kb[p] = m;
                        p++;
                    }
                    String n = key.getHintLabel();
                    if ((!TextUtils.isEmpty(n) && (n.length() > 1))) {
                        kb[p] = n.substring(1, 2);
                        p++;
                    }
                }
            }
        }
        return kb;
    }


    @Nullable
    public Key getKey13() {
        // Index 13 in sorted order. Returns null when there are 13 or fewer keys.
        if (this.mSortedKeys.size() > 13) {
            return (Key) this.mSortedKeys.get(13);
        }
        return null;
    }

    @Nullable
    public Key getKey(int paramInt) {
        // Code -50 always resolves to null and is never cached.
        if (paramInt == -50) {
            return null;
        }
        // Lookups are serialised on the cache. When several keys share a code, the first in sorted
        // order wins.
        synchronized (this.mKeyCache) {
            int j = this.mKeyCache.indexOfKey(paramInt);
            if (j >= 0) {
                return (Key) this.mKeyCache.valueAt(j);
            }
            Iterator localIterator = getSortedKeys().iterator();
            while (localIterator.hasNext()) {
                Key localKey = (Key) localIterator.next();
                if (localKey.getCode() != paramInt) {
                    continue;
                }
                this.mKeyCache.put(paramInt, localKey);
                return localKey;
            }
            // Misses are cached as null, so repeated lookups of an absent code skip the scan.
            this.mKeyCache.put(paramInt, null);
            return null;
        }
    }

    /**
     * Returns the first pad in sorted order, or null if there is none.
     */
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

    private boolean isFunctionKey(Key paramKey) {
        int i = paramKey.getCode();
        // Codes -10, -5 and -1, newline (10) and space (32) count as function keys and are left
        // out of getLetterDiv.
        if ((i == -10) || (i == -5) || (i == -1) || (i == 10) || (i == 32)) {
            return true;
        }
        return false;
    }

    public boolean hasKey(@NonNull Key paramKey) {
        synchronized (this.mKeyCache) {
            // SparseArray.indexOfValue compares by identity, so only this exact instance matches.
            if (this.mKeyCache.indexOfValue(paramKey) >= 0) {
                return true;
            }
            Iterator localIterator = getSortedKeys().iterator();
            while (localIterator.hasNext()) {
                Key localKey = (Key) localIterator.next();
                if (localKey != paramKey) {
                    continue;
                }
                // The found key is cached under its code, replacing any earlier entry for that code.
                this.mKeyCache.put(localKey.getCode(), localKey);
                return true;
            }
            return false;
        }
    }

    public boolean hasProximityCharsCorrection(int paramInt) {
        // Keyboard type 4 always gets correction. Other keyboards get it only for letters.
        if ((this.mId.mKeyboardType == 4) || (Character.isLetter(paramInt))) {
            return true;
        }
        return false;
    }

    public boolean isCombinationKeyboard() {
        return this.mId.isCombinationKeyboard();
    }

    public boolean isSupportAutoCaps() {
        // Auto caps is off on combination keyboards even when the params enable it.
        return (this.mSupportAutoCaps) && (!isCombinationKeyboard());
    }

    @NonNull
    public List<Key> getNearestKeys(int paramInt1, int paramInt2) {
        // Points are clamped into the keyboard. For example, with width 1080, x -5 becomes 0 and x
        // 1200 becomes 1079.
        paramInt1 = Math.max(0, Math.min(paramInt1, this.mOccupiedWidth - 1));
        paramInt2 = Math.max(0, Math.min(paramInt2, this.mOccupiedHeight - 1));
        return this.mProximityInfo.getNearestKeys(paramInt1, paramInt2);
    }

    @Override
    public String toString() {
        return this.mId.toString();
    }
}
