/*
 * One key: its code, label, output text, hint and geometry are fixed when it is built, while
 * action flags, more-keys column and flags, more keys, visual style, enabled state and sound are
 * set afterwards. The boolean queries each test bits of mActionFlags, mMoreKeysColumnAndFlags or
 * mLabelFlags. isOnKey and squaredDistanceToEdge use the hit box, while getDrawX, getDrawWidth and
 * the select methods give drawing values, the select methods from the KeyDrawParams2 they are
 * passed. HandWritingPad adds only a handwriting label.
 */
package com.melvalia.inputmethod.keyboard;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvalia.inputmethod.keyboard.internal.KeyDrawParams2;
import com.melvalia.inputmethod.keyboard.internal.KeyStyle;
import com.melvalia.inputmethod.keyboard.internal.MoreKey;

/**
 * One key of a keyboard. x, y, width and height are the key's hit box in the keyboard; the drawn
 * key is the hit box less the horizontal gap (getDrawX, getDrawWidth).
 */
public class Key {
    /**
     * Negative codes stand for actions rather than characters; CODE_SPACE is the character code of
     * a space.
     */
    public static final int CODE_SHIFT = -1;
    public static final int CODE_OUTPUT_TEXT = -4;
    public static final int CODE_DELETE = -5;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    public static final int CODE_SPACE = 32;

    /**
     * Bits of mActionFlags; setActionFlags replaces all of them at once.
     */
    private static final int ACTION_FLAGS_IS_REPEATABLE = 0x01;
    private static final int ACTION_FLAGS_NO_KEY_PREVIEW = 0x02;
    private static final int ACTION_FLAGS_ALT_CODE_WHILE_TYPING = 0x04;
    private static final int ACTION_FLAGS_ENABLE_LONG_PRESS = 0x08;

    /**
     * The low 8 bits of mMoreKeysColumnAndFlags hold the column count (0 to 255) and the flags sit
     * above them: 0x105 means 5 columns and show on pressed.
     */
    private static final int MORE_KEYS_COLUMN_NUMBER_MASK = 0xff;
    private static final int MORE_KEYS_FLAGS_SHOW_ON_PRESSED = 0x100;
    private static final int MORE_KEYS_FLAGS_NO_PANEL_AUTO_MORE_KEY = 0x200;

    private final String mKeySection;
    private String mLabel;
    private final int mCode;
    private final String mOutputText;
    private final String mHintLabel;
    private final int mLabelFlags;
    private final int mBackgroundType;
    /**
     * Left edge of the hit box, already moved right by the horizontal gap.
     */
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final int mHorizontalGap;
    private final int mVerticalGap;
    private int mActionFlags;
    private int mMoreKeysColumnAndFlags;
    /**
     * Null until setMoreKeys is called.
     */
    @Nullable
    private MoreKey[] mMoreKeys;
    private KeyStyle mVisualAttributes;
    private boolean mEnabled = true;

    /**
     * Name of the sound the key plays, set from the sound theme (SoundManager.applyRowSounds).
     */
    public String soundName;

    /**
     * x arrives one horizontal gap left of the key's slot (KeyboardBuilder), so the slot starts
     * at x + horizontalGap.
     */
    public Key(@Nullable String keySection, @Nullable String label, int code, @Nullable String outputText,
               @Nullable String hintLabel, int labelFlags, int backgroundType, int y, int x, int width,
               int height, int horizontalGap, int verticalGap) {
        mKeySection = keySection;
        mLabel = label;
        mCode = code;
        mOutputText = outputText;
        mHintLabel = hintLabel;
        mLabelFlags = labelFlags;
        mBackgroundType = backgroundType;
        // With x = 0 and a gap of 10 the hit box starts at 10.
        mX = x + horizontalGap;
        mY = y;
        mWidth = width;
        mHeight = height;
        mHorizontalGap = horizontalGap;
        mVerticalGap = verticalGap;
    }

    /**
     * A key laid out by its slot position, as the DIY preview places it.
     */
    public Key(@Nullable String label, int code, @Nullable String outputText, @Nullable String hintLabel,
               int labelFlags, int backgroundType, int x, int y, int width, int height,
               int horizontalGap, int verticalGap) {
        // The gap is taken off here and added back by the other constructor, so mX equals the x
        // given: x = 50 with a gap of 8 passes 42 and ends at 50.
        this(null, label, code, outputText, hintLabel, labelFlags, backgroundType, y,
                x - horizontalGap, width, height, horizontalGap, verticalGap);
    }

    public int getCode() {
        return mCode;
    }

    @Nullable
    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    @Nullable
    public String getHintLabel() {
        return mHintLabel;
    }

    @Nullable
    public String getOutputText() {
        return mOutputText;
    }

    public String getKeySection() {
        return mKeySection;
    }

    public int getLabelFlags() {
        return mLabelFlags;
    }

    public int getBackgroundType() {
        return mBackgroundType;
    }

    /**
     * The code sent while the user is typing fast: the same code; keys have no alternative code.
     */
    public int getAltCode() {
        return mCode;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getHorizontalGap() {
        return mHorizontalGap;
    }

    public int getVerticalGap() {
        return mVerticalGap;
    }

    public int getDrawX() {
        // Half the gap on each side: hit box 10 to 110 with a gap of 10 draws from 15 to 105. An
        // odd gap of 9 leaves 4 pixels on the left and 5 on the right.
        return mX + mHorizontalGap / 2;
    }

    public int getDrawWidth() {
        return mWidth - mHorizontalGap;
    }

    @Nullable
    public MoreKey[] getMoreKeys() {
        return mMoreKeys;
    }

    public void setMoreKeys(@Nullable MoreKey[] moreKeys) {
        mMoreKeys = moreKeys;
    }

    public void setMoreKeysColumnAndFlags(int moreKeysColumnAndFlags) {
        mMoreKeysColumnAndFlags = moreKeysColumnAndFlags;
    }

    public int getMoreKeysColumnNumber() {
        // Masks off the flag bits: 0x305 gives 5.
        return mMoreKeysColumnAndFlags & MORE_KEYS_COLUMN_NUMBER_MASK;
    }

    public void setActionFlags(int actionFlags) {
        mActionFlags = actionFlags;
    }

    public KeyStyle getVisualAttributes() {
        return mVisualAttributes;
    }

    public void setVisualAttributes(KeyStyle visualAttributes) {
        mVisualAttributes = visualAttributes;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isShift() {
        return mCode == CODE_SHIFT;
    }

    public boolean isModifier() {
        return mCode == CODE_SHIFT || mCode == CODE_SWITCH_ALPHA_SYMBOL;
    }

    public boolean isRepeatable() {
        return (mActionFlags & ACTION_FLAGS_IS_REPEATABLE) != 0;
    }

    public boolean noKeyPreview() {
        return (mActionFlags & ACTION_FLAGS_NO_KEY_PREVIEW) != 0;
    }

    public boolean altCodeWhileTyping() {
        return (mActionFlags & ACTION_FLAGS_ALT_CODE_WHILE_TYPING) != 0;
    }

    public boolean isLongPressEnabled() {
        return (mActionFlags & ACTION_FLAGS_ENABLE_LONG_PRESS) != 0;
    }

    public boolean showMoreKeyOnPressed() {
        return (mMoreKeysColumnAndFlags & MORE_KEYS_FLAGS_SHOW_ON_PRESSED) != 0;
    }

    public boolean hasNoPanelAutoMoreKey() {
        return (mMoreKeysColumnAndFlags & MORE_KEYS_FLAGS_NO_PANEL_AUTO_MORE_KEY) != 0;
    }

    /**
     * A key with nothing to show and nothing to send only fills space.
     */
    public boolean isSpacer() {
        // Needs all three: an output-text code, no label and no output text.
        return mCode == CODE_OUTPUT_TEXT && mLabel == null && mOutputText == null;
    }

    public boolean isOnKey(int x, int y) {
        // Left and top edges are inside, right and bottom edges outside: with mX = 10 and width
        // 100, x = 110 misses the key.
        return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }

    /**
     * 0 inside the key, else the squared distance from the point to the key's nearest edge.
     */
    public int squaredDistanceToEdge(int x, int y) {
        final int left = mX;
        final int right = left + mWidth;
        final int top = mY;
        final int bottom = top + mHeight;
        // The point is clamped to the rectangle with both edges included, so a point on the right
        // or bottom edge gives 0 although isOnKey is false there. Example: key 10 to 110 by 0 to
        // 50, point (115, 60) clamps to (110, 50), dx = 5, dy = 10, result 125.
        final int edgeX = x < left ? left : (x > right ? right : x);
        final int edgeY = y < top ? top : (y > bottom ? bottom : y);
        final int dx = x - edgeX;
        final int dy = y - edgeY;
        return dx * dx + dy * dy;
    }

    // Label flags as KeyboardBuilder.parseKeyLabelFlags sets them.
    private static final int LABEL_FLAGS_ALIGN_ICON_TO_BOTTOM = 0x04;
    private static final int LABEL_FLAGS_ALIGN_LABEL_OFF_CENTER = 0x08;
    private static final int LABEL_FLAGS_HAS_RIGHT_HINT = 0x400;
    private static final int LABEL_FLAGS_FONT_BOLD = 0x2000;
    private static final int LABEL_FLAGS_AUTO_X_SCALE = 0x4000;
    /**
     * AUTO_SCALE holds both 0x4000 and 0x8000, so needsAutoScale needs both bits, and a key with
     * AUTO_SCALE also reports needsAutoXScale as true.
     */
    private static final int LABEL_FLAGS_AUTO_SCALE = 0xc000;
    private static final int LABEL_FLAGS_KEEP_BACKGROUND_ASPECT_RATIO = 0x20000;

    public boolean needsToKeepBackgroundAspectRatio(int defaultFlags) {
        // The caller's default flags are merged in, so either source can ask for the aspect ratio
        // to be kept.
        return ((mLabelFlags | defaultFlags) & LABEL_FLAGS_KEEP_BACKGROUND_ASPECT_RATIO) != 0;
    }

    /**
     * Keys carry no custom action label.
     */
    public boolean hasCustomActionLabel() {
        return false;
    }

    public Typeface selectTypeface(KeyDrawParams2 params) {
        // A bold flag creates a new bold typeface from the params' typeface on each call.
        return (mLabelFlags & LABEL_FLAGS_FONT_BOLD) != 0 ? Typeface.create(params.typeface, Typeface.BOLD) : params.typeface;
    }

    /**
     * A one-letter label takes the letter size, a longer label the label size.
     */
    public int selectTextSize(KeyDrawParams2 params) {
        // A null or empty label also takes the label size.
        return mLabel != null && mLabel.length() == 1 ? params.textSize : params.labelSize;
    }

    public int selectHintTextSize(KeyDrawParams2 params) {
        return params.hintTextSize;
    }

    public boolean isAlignLabelOffCenter() {
        return (mLabelFlags & LABEL_FLAGS_ALIGN_LABEL_OFF_CENTER) != 0;
    }

    public boolean isAlignIconToBottom() {
        return (mLabelFlags & LABEL_FLAGS_ALIGN_ICON_TO_BOTTOM) != 0;
    }

    public boolean hasRightHint() {
        return (mLabelFlags & LABEL_FLAGS_HAS_RIGHT_HINT) != 0;
    }

    public boolean needsAutoXScale() {
        return (mLabelFlags & LABEL_FLAGS_AUTO_X_SCALE) != 0;
    }

    public boolean needsAutoScale() {
        return (mLabelFlags & LABEL_FLAGS_AUTO_SCALE) == LABEL_FLAGS_AUTO_SCALE;
    }

    @Override
    public String toString() {
        // Position and size are the hit box values, not the drawn ones.
        return mKeySection + " " + mLabel + "(" + mCode + ")@" + mX + "," + mY + " " + mWidth + "x" + mHeight;
    }

    /**
     * The key area that takes handwriting strokes.
     */
    public static class HandWritingPad extends Key {
        /**
         * Kept apart from the key label; the shown code only stores it.
         */
        public final String handWritingLabel;

        public HandWritingPad(@NonNull String keySection, @Nullable String handWritingLabel,
                              @Nullable String label, int code, @Nullable String outputText,
                              @Nullable String hintLabel, int labelFlags, int backgroundType, int y,
                              int x, int width, int height, int horizontalGap, int verticalGap) {
            super(keySection, label, code, outputText, hintLabel, labelFlags, backgroundType, y, x,
                    width, height, horizontalGap, verticalGap);
            this.handWritingLabel = handWritingLabel;
        }
    }
}
