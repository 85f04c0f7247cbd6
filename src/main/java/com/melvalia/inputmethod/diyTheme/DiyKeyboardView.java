/*
 * Draws a preview keyboard for a theme editor and lets the user tap its keys. Each key gets a
 * rounded `GradientDrawable` background built from the current colours, radius, stroke and alpha.
 * On top go its label, the middle character of its hint label and, at five fixed list positions,
 * an icon tinted with the text colour. The style, typeface and text-colour setters all end in
 * `invalidateKeys`, which marks the whole picture dirty and asks for a redraw. Without hardware
 * acceleration, `onDraw` paints every key into an off-screen bitmap the size of the view and
 * copies it to the screen; with acceleration it draws straight onto the view canvas. Touch
 * handling stores the index of the key under the finger, which `drawKey` reads to show the pressed
 * state, and plays that key's sound once per gesture.
 */
package com.melvalia.inputmethod.diyTheme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvalia.inputmethod.image.BitmapUtils;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.imecontrol.utils.TextMeasureUtils;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.Keyboard;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.internal.KeyDrawParams;
import com.melvalia.inputmethod.keyboard.internal.KeyDrawParams2;
import com.melvalia.inputmethod.keyboard.internal.KeyStyle;
import com.melvalia.inputmethod.keyboard.internal.KeyboardViewAttributes;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.util.HashSet;
import java.util.List;

public class DiyKeyboardView extends View {
    /**
     * Filled from the keyboard background's padding in the constructor. `drawKeyBackground` uses
     * it to grow a background past the key's edges when the aspect ratio is not kept.
     */
    private final Rect padding = new Rect();
    /**
     * Template only: `drawKey` copies it for each key with that key's height and style, and the
     * copy is what reaches `drawKeyLabels`.
     */
    @NonNull
    private final KeyDrawParams2 keyLabelParams = new KeyDrawParams2();
    private final KeyDrawParams keyDrawParams = new KeyDrawParams();
    private List<Key> keys;
    /**
     * Cleared by `invalidateKeys` and after each draw pass. While it is empty, `onDraw` repaints
     * the buffer only when `bitmapDirty` is set or no buffer exists yet.
     */
    private final HashSet<Key> dirtyKeys = new HashSet<>();
    private final Rect tempBounds = new Rect();
    /**
     * Gap between a right-aligned hint label and the key's right edge: 10 units passed through the
     * layout's width scaling. It is static, so it is computed once, when the class loads.
     */
    private static int rightHintPadding = KeyboardLayout.getInstance().scaleWidth(10);
    /**
     * Draws into `buffer`. It is rebound in `onDraw` whenever `updateBitmap` allocates a new
     * buffer, and unbound in `releaseBitmap`.
     */
    @NonNull
    private final Canvas bitmapCanvas = new Canvas();
    @NonNull
    private final Paint paint = new Paint();
    /**
     * Reused for every hint label so that drawing allocates no new metrics object per key.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * When null, each key picks its own typeface through `selectTypeface`.
     */
    private Typeface typeface;
    /**
     * Set by `invalidateKeys` and whenever a new buffer is allocated; cleared at the end of
     * `drawKeys`.
     */
    private boolean bitmapDirty;
    private Bitmap buffer;

    /**
     * Width and height come from resources in the constructor, and `onMeasure` reports them
     * whatever the parent allows.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * The four insets shrink each key background inside its computed bounds on each side (see
     * `drawKeyBackground`).
     */
    private int insetLeft = DiyConfig.keyPaddingLeft;
    private int insetTop = DiyConfig.keyPaddingTop;
    private int insetRight = DiyConfig.keyPaddingRight;
    private int insetBottom = DiyConfig.keyPaddingBottom;

    /**
     * Shared by labels, hint labels and icon tinting.
     */
    private int textColor = DiyConfig.defaultTextColor;
    private int cornerRadius = DiyConfig.keyRoundRadius;
    private int strokeWidth = DiyConfig.strokeWidth;
    private int strokeColor = DiyConfig.keyTopColor;
    private int normalColor = DiyConfig.keyTopColor;
    private int unusedBackgroundVariant = DiyConfig.keyTextTopColor;
    private int pressedColor = DiyConfig.keyBottomColor;
    private int keyAlpha = DiyConfig.fillAlpha;
    private int unusedKeyAlpha = DiyConfig.strokeAlpha;
    /**
     * Rewritten by `drawKey` for each non-spacer key just before its labels are drawn. It
     * therefore describes the key being drawn at that moment, not the touch as a whole.
     */
    boolean keyPressed = false;
    /**
     * Copied from the theme's `displacementEnabled`. Together with `keyPressed`, it shifts the
     * label, hint and icon down by `pressedOffsetY`.
     */
    boolean pressAnimationEnabled = false;
    private int pressedOffsetY;
    /**
     * Read from the `keyBackgroundAspectMode` attribute (default 0) and passed to
     * `needsToKeepBackgroundAspectRatio` for every key.
     */
    private final int aspectMode;

    public DiyKeyboardView(Context context, AttributeSet attrs) {
        // Uses the `keyboardViewStyle` theme attribute as the default style.
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public DiyKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Size is taken from resources, not from layout parameters, and is never changed
        // afterwards in this class.
        measuredWidth = ResourceUtils.getKeyboardWidth(context.getResources());
        measuredHeight = ResourceUtils.getDefaultKeyboardHeight(context.getResources());
        pressedOffsetY = KeyboardLayout.getInstance(context).scaleWidth(10);
        // The view attributes give the background padding and seed `keyDrawParams`; the array is
        // recycled as soon as both are read.
        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(
                attrs, R.styleable.KeyboardView, defStyleAttr, R.style.KeyboardView);
        final KeyboardViewAttributes keyboardViewAttributes = KeyboardViewAttributes.fromTypedArray(keyboardViewAttr);
        keyboardViewAttributes.keyBackground.getPadding(padding);
        keyDrawParams.applyViewAttributes(keyboardViewAttributes);
        keyboardViewAttr.recycle();

        // 获得Key 相关的attr
        final TypedArray keyAttr = context.obtainStyledAttributes(attrs, R.styleable.Keyboard_Key, defStyleAttr, R.style.KeyboardView);
        aspectMode = keyAttr.getInt(R.styleable.Keyboard_Key_keyBackgroundAspectMode, 0);
        keyAttr.recycle();

        // Anti-aliasing is on from the start; `drawKeyLabels` turns it on again before each label.
        paint.setAntiAlias(true);
    }

    /**
     * Builds a state list from two rounded rectangles that share the radius, the optional stroke
     * and the alpha. The pressed state uses the bottom colour; focused, selected and any other
     * state use the top colour.
     */
    private Drawable createKeyDrawable(int backgroundTopColor, int backgroundBottomColor, int radius, boolean hasStroke, int strokeWidth, int strokeColor, int fillAlpha) {
        int roundedRadius = radius;
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(backgroundBottomColor);
        if (hasStroke) {
            pressedDrawable.setStroke(strokeWidth, strokeColor);
        }
        pressedDrawable.setCornerRadius(roundedRadius);
        pressedDrawable.setAlpha(fillAlpha);

        GradientDrawable enabledDrawable = new GradientDrawable();
        enabledDrawable.setColor(backgroundTopColor);
        if (hasStroke) {
            enabledDrawable.setStroke(strokeWidth, strokeColor);
        }
        enabledDrawable.setCornerRadius(roundedRadius);
        enabledDrawable.setAlpha(fillAlpha);

        StateListDrawable stateDrawable = new StateListDrawable();
        // A `StateListDrawable` picks the first matching entry, so a state set that is both
        // focused and pressed shows the top colour, because focused is listed first.
        stateDrawable.addState(new int[]{android.R.attr.state_focused},
                enabledDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_selected},
                enabledDrawable);
        // The empty state set matches anything, so it must stay last or it would hide the entries
        // after it.
        stateDrawable.addState(new int[]{}, enabledDrawable);
        stateDrawable.setAlpha(fillAlpha);

        return stateDrawable;
    }

    public KeyDrawParams getmKeyBoardViewDrawParams() {
        return keyDrawParams;
    }

    /**
     * Only `true` changes anything: it switches to a hardware layer. `false` leaves the current
     * layer type as it is.
     */
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        if (!enabled) {
            return;
        }
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Scales the paint's current alpha by `alpha`/255 with integer division. For example, paint
     * alpha 128 with alpha 128 gives 128*128/255 = 64; an alpha of 255 keeps the paint's alpha.
     */
    private static void applyAlpha(@NonNull Paint paint, int alpha) {
        final int color = paint.getColor();
        alpha = paint.getAlpha() * alpha / 255;
        paint.setARGB(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The list is kept by reference, and a 34-key list is edited in place: keys 30, 31 and 32 get
     * the labels ",", " " and ".". Relayout and a full redraw follow.
     */
    public void setKeys(final List<Key> newKeys) {
        keys = newKeys;
        if (keys != null && keys.size() == 34) {
            keys.get(30).setLabel(",");
            keys.get(31).setLabel(" ");
            keys.get(32).setLabel(".");
        }
        invalidateKeys();
        requestLayout();
    }

    @Nullable
    public Keyboard getKeyboard() {
        return null;
    }

    protected float getVerticalCorrection() {
        return keyDrawParams.verticalCorrection;
    }

    /**
     * Draws the background with the canvas origin at the key's top-left corner, and leaves the
     * canvas translation as it found it.
     */
    protected void drawKeyBackground(@NonNull final Key key, @NonNull final Canvas canvas,
                                     @NonNull final Drawable background) {
        final int keyWidth = key.getDrawWidth();
        final int keyHeight = key.getHeight();
        // The background will be drawn at the top left corner of the canvas. Since the canvas is
        // translated so that the origin is at the top left corner of the key, the position of the
        // background will be relative to the key.
        int bgX;
        int bgY;
        int bgWidth;
        int bgHeight;
        // Fit mode scales the intrinsic size by the smaller ratio and centres it. For example, a
        // 100x60 key with a 50x50 drawable gives scale min(2, 1.2) = 1.2, so the background is
        // 60x60 at (20, 0).
        if (key.needsToKeepBackgroundAspectRatio(aspectMode)
                && !key.hasCustomActionLabel()) { // Do not keep aspect ratio if custom action label is specified.
            final int drawableWidth = background.getIntrinsicWidth();
            final int drawableHeight = background.getIntrinsicHeight();
            final float minScale = Math.min(
                    keyWidth / (float) drawableWidth, keyHeight / (float) drawableHeight);
            bgWidth = (int) (drawableWidth * minScale);
            bgHeight = (int) (drawableHeight * minScale);
            bgX = (keyWidth - bgWidth) / 2;
            bgY = (keyHeight - bgHeight) / 2;
        } else {
            // Extend the background by the drawable's padding on every side.
            final Rect padding = this.padding;
            // With 4px padding on every side, a 100x60 key gets a 108x68 background that starts at
            // (-4, -4).
            bgX = -padding.left;
            bgY = -padding.top;
            bgWidth = keyWidth + padding.left + padding.right;
            bgHeight = keyHeight + padding.top + padding.bottom;
        }
        // Update the background size.
        Rect bounds = background.getBounds();
        // Compares against `bounds.right` and `bounds.bottom`. After an inset `setBounds` these
        // equal `bgWidth - insetRight` and `bgHeight - insetBottom`, so with non-zero insets the
        // bounds are set again on every call.
        if (bgWidth != bounds.right || bgHeight != bounds.bottom) {
            background.setBounds(insetLeft, insetTop, bgWidth - insetRight, bgHeight - insetBottom);
        }

        canvas.translate(bgX, bgY);

        background.draw(canvas);
        canvas.translate(-bgX, -bgY);
    }

    /**
     * Draws the label, the hint label and the icon of a key.
     *
     * @param key       the key that will be drawn.
     * @param index     the position of the key in the key list.
     * @param canvas    The canvas to draw on.
     * @param paint     The paint object used to draw on.
     * @param params    The key character parameter.
     */
    protected void drawKeyLabels(@NonNull final Key key, final int index, @NonNull final Canvas canvas,
                                 @NonNull final Paint paint, @NonNull final KeyDrawParams2 params) {
        final int keyWidth = key.getDrawWidth();
        final int keyHeight = key.getHeight();
        final float centerX = keyWidth * 0.5f;
        final float centerY = keyHeight * 0.5f;

        // A one-character label is upper-cased ("a" becomes "A"); longer labels are drawn as
        // given.
        String label = key.getLabel();
        if (label != null && label.length() == 1) {
            label = label.toUpperCase();
        }
        String hintLabel = key.getHintLabel();
        // `dw` pushes both the label and the hint down when both exist: it is a quarter of the key
        // height left after both text heights. For example, height 100 with heights 40 and 20
        // gives (100-60)/4 = 10.
        int dw = 0;
        if (label != null && hintLabel != null) {
            Typeface tf = this.typeface;
            if (tf == null) {
                tf = key.selectTypeface(params);
            }
            paint.setTypeface(tf);
            // Every text size here is 8 less than the size the key selects.
            paint.setTextSize(key.selectTextSize(params) - (5 + 3));
            final float labelheight = TextMeasureUtils.getCharHeight(paint);
            paint.setTextSize(key.selectHintTextSize(params) - (5 + 3));
            final float hintLabelheight = TextMeasureUtils.getCharHeight(paint);
            final float h = keyHeight;
            dw = (int) ((h - (labelheight + hintLabelheight)) / (2 + 2));
        }
        if (label != null) {
            paint.setAntiAlias(true);
            Typeface tf = this.typeface;
            if (tf == null) {
                tf = key.selectTypeface(params);
            }
            paint.setTypeface(tf);
            paint.setTextSize(key.selectTextSize(params) - (5 + 3));

            final float labelCharHeight = TextMeasureUtils.getCharHeight(paint);
            final float labelCharWidth = TextMeasureUtils.getCharWidth(paint);

            // Placing the baseline half a character height below the centre centres the glyph
            // vertically.
            final float baseline = centerY + labelCharHeight / 2;

            final float positionX;
            // An off-centre label is left-aligned and starts `labelOffCenterRatio` character
            // widths to the right of the centre.
            if (key.isAlignLabelOffCenter()) {
                positionX = centerX + params.labelOffCenterRatio * labelCharWidth;
                paint.setTextAlign(Align.LEFT);
            } else {
                positionX = centerX;
                paint.setTextAlign(Align.CENTER);
            }
            if (key.needsAutoXScale()) {
                // The ratio keeps the text within 90% of the key width. For example, a 100px key
                // with text 120px wide gives 90/120 = 0.75: auto-scale keys shrink the text size
                // by that factor, other keys only squeeze it horizontally. Text that already fits
                // keeps ratio 1.
                final float ratio = Math.min(1.0f, (keyWidth * 0.90f) / TextMeasureUtils.getTextWidth(label, paint));
                if (key.needsAutoScale()) {
                    paint.setTextSize(paint.getTextSize() * ratio);
                } else {
                    paint.setTextScaleX(ratio);
                }
            }

            if (key.isEnabled()) {
                paint.setColor(textColor);
                paint.clearShadowLayer();
            } else {
                paint.setColor(textColor);
                paint.clearShadowLayer();
            }

            // `drawKey` sets `params.alpha` to 255, so the alpha of `textColor` passes through
            // unchanged.
            applyAlpha(paint, params.alpha);
            if (keyPressed && pressAnimationEnabled) {
                // `save`/`restore` keeps the press offset from reaching the hint label or the
                // caller's translation.
                canvas.save();
                canvas.translate(0, pressedOffsetY);
                canvas.drawText(label, 0, label.length(), positionX, baseline + dw, paint);
                canvas.restore();
            } else {
                canvas.drawText(label, 0, label.length(), positionX, baseline + dw, paint);
            }
            // Turn off drop shadow and reset x-scale.
            paint.clearShadowLayer();
            // The horizontal scale is reset so that the next text drawn starts unscaled. Text size
            // needs no reset, because it is set again before each use.
            paint.setTextScaleX(1.0f);
        }

        if (hintLabel != null && KeyboardProperties.KeyMinorLabelOption.getValue()) {
            // Only the middle character is drawn, at index `(int)(length/2.0f)`. "abc" gives "b"
            // and "abcd" gives "c".
            hintLabel = String.valueOf(hintLabel.charAt((int) (hintLabel.length() / 2.0f)));
            Typeface tf = this.typeface;
            if (tf == null) {
                tf = key.selectTypeface(params);
            }
            // 字母的属性
            float dx, dy;
            paint.setTypeface(tf);
            paint.setColor(textColor);
            // The hint is drawn at half of the reduced hint size.
            paint.setTextSize((key.selectHintTextSize(params) - (5 + 3)) / 2);

            if (key.hasRightHint()) {
                // A right hint ends `rightHintPadding` from the key's right edge; any other hint
                // is centred. In both cases `-fontMetrics.top` puts the top of the tallest glyph
                // at the key's top edge, before the `dw + 3` shift is added.
                dx = keyWidth - rightHintPadding;
                paint.getFontMetrics(fontMetrics);
                dy = -fontMetrics.top;
                paint.setTextAlign(Align.RIGHT);
            } else {
                dx = keyWidth / 2.0f;
                paint.getFontMetrics(fontMetrics);
                dy = -fontMetrics.top;
                paint.setTextAlign(Align.CENTER);
            }

            if (keyPressed && pressAnimationEnabled) {
                canvas.save();
                canvas.translate(0, pressedOffsetY);
                canvas.drawText(hintLabel, 0, hintLabel.length(), dx, dy + dw + 3, paint);
                canvas.restore();
            } else {
                canvas.drawText(hintLabel, 0, hintLabel.length(), dx, dy + dw + 3, paint);
            }
        }

        // Draw icon for the key.
        final Drawable iconToDraw = getIconForIndex(index);
        // An icon is drawn only for keys without a label, and the icon is chosen by list position,
        // not by key code.
        if (label == null && iconToDraw != null) {
            final int iconWidth;
            // A nine-patch space icon is stretched to the configured share of the key width. Any
            // other icon keeps its intrinsic width, capped at the key width, and always keeps its
            // intrinsic height.
            if (key.getCode() == Key.CODE_SPACE && (iconToDraw instanceof NinePatchDrawable)) {
                iconWidth = (int) (keyWidth * keyDrawParams.spaceIconWidthRatio);
            } else {
                iconWidth = Math.min(iconToDraw.getIntrinsicWidth(), keyWidth);
            }
            final int iconHeight = iconToDraw.getIntrinsicHeight();

            final int iconY;
            if (key.isAlignIconToBottom()) {
                iconY = keyHeight - iconHeight;
            } else {
                iconY = (keyHeight - iconHeight) / 2;
            }
            final int iconX = (keyWidth - iconWidth) / 2;
            if (keyPressed && pressAnimationEnabled) {
                canvas.save();
                canvas.translate(0, pressedOffsetY);
                drawDrawable(canvas, iconToDraw, iconX, iconY, iconWidth, iconHeight);
                canvas.restore();
            } else {
                drawDrawable(canvas, iconToDraw, iconX, iconY, iconWidth, iconHeight);
            }
        }

    }

    /**
     * The bounds are set at the origin and the canvas is translated around the draw, so the icon's
     * bounds never carry a position. The translation is undone afterwards.
     */
    protected static void drawDrawable(@NonNull final Canvas canvas, @NonNull final Drawable icon,
                                       final int x, final int y, final int width, final int height) {
        canvas.translate(x, y);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        canvas.translate(-x, -y);
    }


    // Icons are picked by the key's position in the key list.
    private Drawable getIconForIndex(int keyIndex) {
        Drawable drawable = null;
        // Index 19 is shift, 27 delete, 28 setting, 29 earth and 33 return. Every other index
        // returns null, so no icon is drawn. Each call loads and tints a new drawable.
        switch (keyIndex) {
            case 19: {
                drawable = getResources().getDrawable(R.drawable.diy_keyboard_shift);
                drawable = tintDrawable(drawable);
                break;
            }
            case 27:
                drawable = getResources().getDrawable(R.drawable.diy_keyboard_delete);
                drawable = tintDrawable(drawable);
                break;
            case 33:
                drawable = getResources().getDrawable(R.drawable.diy_keyboard_return);
                drawable = tintDrawable(drawable);
                break;
            case 29:
                drawable = getResources().getDrawable(R.drawable.diy_keyboard_earth);
                drawable = tintDrawable(drawable);
                break;
            case 28:
                drawable = getResources().getDrawable(R.drawable.diy_keyboard_setting);
                drawable = tintDrawable(drawable);
                break;
        }
        return drawable;
    }

    private Drawable tintDrawable(Drawable drawable) {
        // Makes a new instance from the drawable's constant state, then hands it with `textColor`
        // to `BitmapUtils.tintDrawable`.
        if (drawable != null) {
            Drawable.ConstantState state = drawable.getConstantState();
            drawable = state.newDrawable();
            return BitmapUtils.tintDrawable(drawable, textColor);
        }
        return drawable;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // The measure specs are ignored. Right and bottom padding are added to the resource size,
        // while `drawKey` shifts keys by the left and top padding.
        setMeasuredDimension(
                measuredWidth + getPaddingRight(),
                measuredHeight + getPaddingBottom());
    }

    @Override

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Hardware-accelerated canvases get every key drawn directly on each frame, with no buffer
        // involved.
        if (canvas.isHardwareAccelerated()) {
            drawKeys(canvas);
            return;
        }
        // The software path repaints the buffer only when something is marked dirty or no buffer
        // exists; otherwise it just copies the existing buffer again.
        final boolean needsUpdatingBitmap = bitmapDirty || !dirtyKeys.isEmpty();
        if (needsUpdatingBitmap || buffer == null) {
            // `true` means a new buffer was just allocated: it must be bound to `bitmapCanvas` and
            // marked dirty before drawing into it.
            if (updateBitmap()) {
                bitmapDirty = true;
                bitmapCanvas.setBitmap(buffer);
            }
            drawKeys(bitmapCanvas);
        }
        if (buffer != null && !buffer.isRecycled()) {
            canvas.drawBitmap(buffer, 0.0f, 0.0f, null);
        }
    }

    /**
     * Returns `false` for a zero-sized view or when the buffer already matches the view size.
     * Otherwise it replaces the buffer with a new ARGB_8888 one at 4 bytes per pixel, for example
     * about 2.6 MB at 1080x600.
     */
    private boolean updateBitmap() {
        final int width = getWidth();
        final int height = getHeight();
        if (width == 0 || height == 0)
            return false;
        if (buffer != null && buffer.getWidth() == width && buffer.getHeight() == height)
            return false;

        releaseBitmap();
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return true;
    }

    private void releaseBitmap() {
        // The canvas is unbound before the bitmap is recycled, and its matrix is reset so that a
        // later buffer starts untransformed.
        bitmapCanvas.setBitmap(null);
        bitmapCanvas.setMatrix(null);
        if (buffer != null) {
            buffer.recycle();
            buffer = null;
        }
    }

    private void drawKeys(@NonNull final Canvas canvas) {
        if (keys == null)
            return;
        final Paint paint = this.paint;
        final Drawable background = getBackground();
        final boolean drawAllKeys = bitmapDirty || dirtyKeys.isEmpty();
        if (!canvas.isHardwareAccelerated()) {
            // The buffer keeps its previous contents, so in software it is cleared to transparent
            // and the view background is painted again before the keys.
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            if (background != null) {
                background.draw(canvas);
            }
        }
        // Every key is redrawn on each pass, whatever the dirty state says.
        for (int i = 0; i < keys.size(); i++) {
            drawKey(keys.get(i), i, canvas, paint);
        }
        // Drawing everything satisfies any pending invalidation, so both flags are reset here.
        dirtyKeys.clear();
        bitmapDirty = false;

    }

    private void drawKey(@NonNull final Key key, final int index,
                         @NonNull final Canvas canvas, @NonNull final Paint paint) {
        // Moves the canvas origin to the key's corner plus the view padding. Background and label
        // code both draw relative to (0, 0), and the translation is undone at the end.
        final int translateX = key.getDrawX() + getPaddingLeft();
        final int translateY = key.getY() + getPaddingTop();
        canvas.translate(translateX, translateY);
        final KeyStyle visualAttributes = key.getVisualAttributes();

        final KeyDrawParams2 keyLabelParams = this.keyLabelParams.copyWithStyle(key.getHeight(), visualAttributes);
        keyLabelParams.alpha = 255;

        if (!key.isSpacer()) {// 不是隐形键  就要画上背景啦

            // A new state-list background is built for each key on every draw, so theme changes
            // take effect at the next redraw.
            Drawable keyBackground = createKeyDrawable(normalColor,
                    pressedColor, cornerRadius, strokeWidth != 0, strokeWidth, strokeColor, keyAlpha);
            if (keyBackground != null) {
                // The key is pressed when it equals the key at `pressedKeyIndex`. `keyPressed` is
                // set here for `drawKeyLabels` to read.
                if (pressedKeyIndex != -1 && key.equals(keys.get(pressedKeyIndex))) {
                    keyBackground.setState(SkinDrawables.StateSets.pressed);
                    keyPressed = true;
                } else {
                    keyBackground.setState(SkinDrawables.StateSets.enabled);
                    keyPressed = false;
                }
                drawKeyBackground(key, canvas, keyBackground);
            }
        }
        drawKeyLabels(key, index, canvas, paint, keyLabelParams);
        canvas.translate(-translateX, -translateY);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the buffer. The next `onDraw` finds it null and allocates a new one.
        releaseBitmap();
    }

    public void invalidateKeys() {
        // Clearing `dirtyKeys` leaves `bitmapDirty` as the only signal, which forces a full
        // repaint.
        dirtyKeys.clear();
        bitmapDirty = true;
        invalidate();
    }

    public void setKeyBackgroundStyle(DiyConfig.DiyThemeState themeState) {
        // A null state is ignored. Otherwise all style fields are copied and the keys are redrawn
        // with backgrounds rebuilt from them.
        if (themeState == null) {
            return;
        }
        cornerRadius = themeState.keyRoundRadius;
        strokeWidth = themeState.strokeWidth;
        strokeColor = themeState.strokeColor;
        normalColor = themeState.keyTopColor;
        unusedBackgroundVariant = themeState.keyTextTopColor;
        pressedColor = themeState.keyBottomColor;
        keyAlpha = themeState.fillAlpha;
        unusedKeyAlpha = themeState.strokeAlpha;
        pressAnimationEnabled = themeState.displacementEnabled;
        invalidateKeys();
    }

    /**
     * 设置字体
     */
    public void setTypeface(Typeface tf) {
        // Passing null lets each key fall back to its own typeface.
        typeface = tf;
        invalidateKeys();
    }

    public void setTextColor(int color) {
        // Also recolours the icons, because `tintDrawable` reads this value each time an icon is
        // loaded.
        textColor = color;
        invalidateKeys();
    }

    //触摸的时候绘制key相应
    int pressedKeyIndex = -1;
    /**
     * Lets only one key sound play per gesture; it is reset on up or cancel.
     */
    boolean soundPending = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On down and move, keys are hit-tested in list order by their x, y, width and height,
        // with strict bounds, so a point on an edge misses. The first hit is highlighted and the
        // event consumed. Moving onto another key moves the highlight but plays no new sound.
        // Events that hit no key go to the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                for (int i = 0; i < keys.size(); i++) {

                    Key key = keys.get(i);
                    final int keyX = key.getX();
                    final int keyY = key.getY();
                    if (x > keyX && y > keyY && x < keyX + key.getWidth() && y < keyY + key.getHeight()) {
                        LogUtils.debug("123", "点击的是" + key.getLabel());
                        pressedKeyIndex = i;
                        if (soundPending) {
                            LogUtils.debug("123", "key.getCode==" + key.getCode());
                            SoundManager.getInstance().playKeyWithDefaultVolume(key.getCode(), null);
                            soundPending = false;
                        }
                        invalidateKeys();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Ending the gesture clears the highlight and rearms the sound for the next touch.
            case MotionEvent.ACTION_CANCEL:
                soundPending = true;
                pressedKeyIndex = -1;
                invalidateKeys();
                return true;

        }
        return super.onTouchEvent(event);
    }

    public void setBackgroundImage(Drawable bg) {
        // Only a `BitmapDrawable` is accepted; null or any other drawable leaves the current
        // background in place.
        if (bg != null && (bg instanceof BitmapDrawable)) {
            setBackgroundDrawable(bg);
        }
    }

}
