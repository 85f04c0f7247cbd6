/*
 * Renders the current Keyboard as a View. setKeyboard replaces the keyboard, drops pressed state
 * and requests layout and a full redraw; setKeyPressed tracks pressed keys in a set and redraws
 * only that key's rectangle. onMeasure sizes the view to the keyboard's occupied area plus
 * padding, and onDraw draws every non-spacer key through drawKey, reusing one Paint and one
 * KeyDrawParams2 for all keys.
 */
package com.melvalia.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.melvalia.inputmethod.keyboard.internal.KeyDrawParams2;
import com.melvalia.inputmethod.keyboard.internal.KeyStyle;
import com.melvalia.inputmethod.typeface.TypefaceManager;

import java.util.HashSet;

/**
 * Draws a keyboard: each key's background in its pressed or normal state, its label and its
 * hint label. The key styles of the theme give the backgrounds, colours and sizes where they
 * are set.
 */
public class KeyboardView extends View {
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_NORMAL = {};
    private static final float LABEL_RATIO = 0.4f;
    private static final float HINT_RATIO = 0.22f;

    @Nullable
    private Keyboard mKeyboard;
    private final KeyDrawParams2 mKeyDrawParams = new KeyDrawParams2();
    /**
     * Cleared whenever the keyboard changes, since keys of the old keyboard no longer appear.
     */
    private final HashSet<Key> mPressedKeys = new HashSet<>();
    private final Paint mPaint = new Paint();
    private final Drawable mDefaultKeyBackground = new ColorDrawable(Color.WHITE);
    private final Drawable mDefaultPressedBackground = new ColorDrawable(Color.LTGRAY);

    public KeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        // Passing false leaves the current layer type in place.
        if (enabled) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    public void setKeyboard(final Keyboard keyboard) {
        mKeyboard = keyboard;
        mPressedKeys.clear();
        // The keyboard-level background becomes the fallback for keys whose style sets none;
        // without visual attributes the previous fallback stays.
        if (keyboard.mKeyboardViewVisualAttributes != null) {
            mKeyDrawParams.background = keyboard.mKeyboardViewVisualAttributes.keyBackground;
        }
        requestLayout();
        invalidateAllKeys();
    }

    @Nullable
    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public KeyDrawParams2 getKeyboardViewDrawParams() {
        return mKeyDrawParams;
    }

    public void invalidateAllKeys() {
        invalidate();
    }

    public void invalidateKey(@Nullable final Key key) {
        if (key == null) {
            return;
        }
        // Shifted by the padding, the same offset drawKey applies.
        invalidate(key.getX() + getPaddingLeft(), key.getY() + getPaddingTop(),
                key.getX() + key.getWidth() + getPaddingLeft(), key.getY() + key.getHeight() + getPaddingTop());
    }

    protected void setKeyPressed(@Nullable final Key key, final boolean pressed) {
        if (key == null) {
            return;
        }
        if (pressed) {
            mPressedKeys.add(key);
        } else {
            mPressedKeys.remove(key);
        }
        invalidateKey(key);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (mKeyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int width = mKeyboard.mOccupiedWidth + getPaddingLeft() + getPaddingRight();
        final int height = mKeyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom();
        // Width goes through resolveSize, so an EXACTLY or AT_MOST parent can replace or cap it;
        // height ignores the spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mKeyboard == null) {
            return;
        }
        for (final Key key : mKeyboard.getSortedKeys()) {
            if (!key.isSpacer()) {
                drawKey(canvas, key);
            }
        }
    }

    private void drawKey(final Canvas canvas, final Key key) {
        final int left = key.getDrawX() + getPaddingLeft();
        final int top = key.getY() + getPaddingTop();
        final int width = key.getDrawWidth();
        final int height = key.getHeight();
        final boolean pressed = mPressedKeys.contains(key);
        final KeyStyle style = key.getVisualAttributes();

        // Precedence: the key's style, then the keyboard-level background, then white or light
        // grey by pressed state. One drawable may serve many keys, so state and bounds are set
        // before each draw.
        Drawable background = style != null && style.background != null ? style.background : mKeyDrawParams.background;
        if (background == null) {
            background = pressed ? mDefaultPressedBackground : mDefaultKeyBackground;
        }
        background.setState(pressed ? STATE_PRESSED : STATE_NORMAL);
        background.setBounds(left, top, left + width, top + height);
        background.draw(canvas);

        // A style colour of 0 counts as unset, so the label falls back to black.
        final int textColor = style != null && style.fgColor != 0 ? style.fgColor : Color.BLACK;
        // selectTypeface receives these shared params, so the typeface is stored first; otherwise
        // the previous key's value would remain.
        mKeyDrawParams.typeface = style != null && style.typeface != null ? style.typeface : TypefaceManager.getInstance().getTypeface();
        mPaint.setTypeface(key.selectTypeface(mKeyDrawParams));
        final String label = key.getLabel();
        if (!TextUtils.isEmpty(label)) {
            mPaint.setColor(textColor);
            // Label size is 40% of the key height, e.g. 40 px for a 100 px key; hints use 22%.
            mPaint.setTextSize(height * LABEL_RATIO);
            // Centres the text vertically; ascent is negative, so top 0, height 100, ascent -30
            // and descent 8 give baseline (100 + 30 - 8) / 2 = 61.
            final float baseline = top + (height - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(label, left + width / 2f, baseline, mPaint);
        }
        final String hint = key.getHintLabel();
        if (!TextUtils.isEmpty(hint)) {
            mPaint.setColor(style != null && style.fgColorB != 0 ? style.fgColorB : Color.GRAY);
            mPaint.setTextSize(height * HINT_RATIO);
            // Only the hint's first character is drawn: x at 80% of the width, baseline one ascent
            // plus 5% of the height below the top, e.g. 20 + 5 = 25 for ascent -20 and height 100.
            canvas.drawText(hint.substring(0, 1), left + width * 0.8f, top - mPaint.ascent() + height * 0.05f, mPaint);
        }
    }
}
