/*
 * Draws a horizontal colour strip made of a 100-pixel grey ramp and a full hue sweep, and lets the
 * user pick a colour by touching or dragging along it. The selection is held as alpha, hue,
 * saturation and value. Touch handling turns the x position into those values through xToHue,
 * xToSaturation and xToValue, and colorToPoint turns them back into an x position to place the
 * tracker bitmap. onSizeChanged must run before any drawing or touch handling, because it builds
 * bounds and trackRect and drops the cached gradient. The reversed flag from ConfigUtil mirrors
 * the layout, putting grey on the right and running hues upward from the left.
 */
package com.melvalia.inputmethod.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melvalia.inputmethod.util.ConfigUtil;
import com.hitap.inputmethod.R;

public class ColorPickerView extends View {

    /**
     * Gradient bitmap built on demand in drawColorBar and cleared in onSizeChanged, so the
     * per-column drawing happens only once for each view size.
     */
    private ColorCache colorCache;
    private Rect drawRect;
    private Rect trackRect;
    /**
     * Content area inside the padding; hit testing and every x-to-colour conversion measure
     * against it, taking its first or last 100 pixels as the grey zone.
     */
    private Rect bounds;
    /**
     * Alpha is kept apart from HSV because the strip never changes it; only setColorAndNotify and
     * restored state set it, and every reported colour carries it.
     */
    private int alpha = 255;
    /**
     * The initial state is black: with saturation 0 the tracker sits in the grey zone at value 0,
     * and hue is ignored there.
     */
    private float hue = 360;
    private float value = 0;
    private float saturation = 0;
    private Paint fillPaint;
    private Paint strokePaint;
    private int sliderTrackerColor = 0xFFBDBDBD;
    private int borderColor = 0xFF6E6E6E;
    private OnColorChangedListener colorListener;
    private int minPadding;
    private int rightMargin;
    private int topMargin;
    // 滑动条图片
    private Bitmap trackerBitmap;
    // 小图片
    private Bitmap smallTrackerBitmap;
    // 大图片
    private Bitmap bigTrackerBitmap;
    /**
     * Down position of the current gesture; updateColorFromTouch acts only while it is set and
     * lies in bounds, so a drag that began inside keeps updating even after it leaves the strip.
     */
    private Point touchPoint = null;
    // 滑动条是否反转
    private boolean reversed;
    /**
     * The two shorter constructors chain into this one, so init runs once whichever constructor is
     * used.
     */
    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Packs the HSV selection and alpha into a Bundle that wraps the superclass state;
     * onRestoreInstanceState unpacks it under the same keys.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("instanceState", super.onSaveInstanceState());
        state.putInt("alpha", alpha);
        state.putFloat("hue", hue);
        state.putFloat("sat", saturation);
        state.putFloat("val", value);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle state2 = (Bundle)state;
            alpha = state2.getInt("alpha");
            hue = state2.getFloat("hue");
            saturation = state2.getFloat("sat");
            value = state2.getFloat("val");
            // The superclass must receive the Parcelable it saved itself, not the wrapping Bundle.
            state = state2.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Loads both tracker bitmaps, theme colours, margins and paints; touch handling swaps between
     * the two bitmaps on down and up instead of rescaling one.
     */
    private void init(Context ctx, AttributeSet attrs) {
        // 滑动条是否反转
        reversed = ConfigUtil.isReversed();
        // 加载滑动条图片
        bigTrackerBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.color_picker_big)).getBitmap();
        smallTrackerBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.color_picker_small)).getBitmap();
        // 初始化为小图片
        trackerBitmap = smallTrackerBitmap;
        // 颜色
        sliderTrackerColor = 0xFFBDBDBD;
        borderColor = 0xFF6E6E6E;
        // Runs after the defaults are assigned because it only replaces a colour that still equals
        // its default.
        loadThemeColors(ctx);
        // 滑动条位置
        rightMargin = DpUtil.dpToPx(getContext(), 15f);
        topMargin = DpUtil.dpToPx(getContext(), 10f);
        minPadding = DpUtil.dpToPx(getContext(), 0f);
        initPaints();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void loadThemeColors(Context ctx) {
        // Reads the theme's secondary text colour and falls back to the defaults when the
        // attribute is absent; the TypedArray is recycled once both colours are read.
        TypedArray a = ctx.obtainStyledAttributes(new TypedValue().data, new int[]{
                android.R.attr.textColorSecondary,
        });
        if(borderColor == 0xFF6E6E6E) {
            borderColor = a.getColor(0, 0xFF6E6E6E);
        }
        if(sliderTrackerColor == 0xFFBDBDBD) {
            sliderTrackerColor = a.getColor(0, 0xFFBDBDBD);
        }
        a.recycle();
    }

    private void initPaints() {
        strokePaint = new Paint();
        fillPaint = new Paint();

        strokePaint.setColor(sliderTrackerColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        // strokePaint is the paint passed when drawing the tracker bitmap; setSliderTrackerColor
        // keeps its colour in step with the stored field.
        strokePaint.setStrokeWidth(DpUtil.dpToPx(getContext(), 2f));
        strokePaint.setAntiAlias(true);
    }

    /**
     * Builds the gradient once per size: one colour per pixel column of drawRect, each drawn as a
     * full-height vertical line into the cache bitmap. Every frame then stretches that bitmap into
     * drawRect and draws the tracker over it.
     */
    private void drawColorBar(Canvas canvas) {
        Rect r = drawRect;
        if(colorCache == null) {
            colorCache = new ColorCache();
            colorCache.bitmap = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
            colorCache.canvas = new Canvas(colorCache.bitmap);
            int[] colors = new int[(int) (r.width() + 0.5f)];
            if(reversed) {
                // 右侧100个像素为灰度区域
                int start = colors.length - 100;
                for(int i = start; i < colors.length; i++) {
                    colors[i] = Color.HSVToColor(new float[] {0, 0, (100-(i-start))*0.01f});
                }
                int len = colors.length - 100;
                float h = 0;
                float hStep = 360 / (float) len;
                for(int i = 0; i < len; i++) {
                    colors[i] = Color.HSVToColor(new float[] {h, 1, 1});
                    h += hStep;
                }
            } else {
                // 左侧为灰度区域
                for(int i = 0; i <= 100; i++) {
                    colors[i] = Color.HSVToColor(new float[] {0, 0, i*0.01f});
                }
                // Normal layout: columns 0 to 100 hold grey from black to white, and from column
                // 101 onward hues fall from 360 by 360/(width-100) per column. Example at width
                // 460: column 101 is hue 360 and column 459 is hue 2.
                float h = 360;
                int len = colors.length - 100;
                float hStep = 360 / (float) len;
                for(int i = 101; i < colors.length; i++) {
                    colors[i] = Color.HSVToColor(new float[] {h, 1, 1});
                    h -= hStep;
                }
            }
            // 在可绘区域绘图
            Paint p = new Paint();
            p.setStrokeWidth(0);
            for(int i = 0; i < colors.length; i++) {
                p.setColor(colors[i]);
                colorCache.canvas.drawLine(i, 0, i, colorCache.bitmap.getHeight(), p);
            }
        }
        // 绘制Bitamp到canvas
        canvas.drawBitmap(colorCache.bitmap, null, r, null);

        // 绘制滑动条图片
        Point p = colorToPoint(hue, saturation, value);
        // The tracker is centred horizontally on the selected colour's x and vertically on the
        // strip; the y that colorToPoint returns is not used here.
        int xStart = p.x-(trackerBitmap.getWidth()/2);
        int yStart = r.centerY()-(trackerBitmap.getHeight()/2);
        canvas.drawBitmap(trackerBitmap, xStart, yStart, strokePaint);
    }

    /**
     * Inverse of the xTo mappings: a grey selection (saturation 0) is placed by value inside the
     * 100-pixel grey zone, and any other colour by hue across the remaining xRange pixels.
     * Example, normal layout with bounds from 0 to 460: hue 180 gives 360 - 180 = 180, plus 100,
     * so x is 280; a grey with value 0.5 gives x 50.
     */
    private Point colorToPoint(float hue, float saturation, float value) {
        Rect r = bounds;
        final float xRange = r.width() - 100;
        Point result = new Point();
        if(reversed) {
            if (saturation == 0) {
                result.x = (int) (xRange + (1f - value) * 100 + r.left);
                result.y = r.top;
            } else {
                float x = (float) ((xRange * hue) / 360 + r.left);
                result.x = (int) x;
                result.y = r.top;
            }
        } else {
            if (saturation == 0) {
                result.x = (int) ((value * 100)) + r.left;
                result.y = r.top;
            } else {
                float x = xRange - hue * xRange / 360 + r.left;
                result.x = (int) x + 100;
                result.y = r.top;
            }
        }

        return result;
    }

    /**
     * Clamps x into bounds and makes it relative to bounds.left, then returns 0 in the grey zone
     * or a hue that varies linearly with x across the hue zone. Example, normal layout at width
     * 460: x 280 gives 360 - 179 * 360 / 360 = 181.
     */
    private float xToHue(float x) {
        Rect r = bounds;
        float w = r.width();
        final float xRange = r.width() - 100;
        if(x < r.left) {
            x = 0;
        } else if (x > r.right) {
            x = w;
        } else {
            x = x - r.left;
        }
        float hue;
        if(reversed) {
            if(x >= w-100) {
                // 灰度区域，hue为0
                hue = 0;
            } else {
                // 色相区域，根据x的大小计算hue的值
                hue = x * 360 / xRange;
            }
        } else {
            if(x <= 100) {
                // 灰度区域，hue为0
               hue = 0;
            } else {
                // 色相区域，根据x的大小计算hue的值
                hue = 360 - (x - 100 - 1) * 360 / xRange;
                Log.d("color-picker-view", "Hue: " + hue);
            }
        }
        return hue;
    }

    /**
     * Saturation has only two values: 0 in the grey zone and 1 everywhere else, using the same
     * clamping and zone edges as xToHue.
     */
    private float xToSaturation(float x) {
        Rect r = bounds;
        float w = r.width();
        if(x < r.left) {
            x = 0;
        } else if (x > r.right) {
            x = w;
        } else {
            x = x - r.left;
        }
        float sat;
        if(reversed) {
            if (x >= w - 100) {
                // 灰度区域，饱和度为0
                sat = 0;
            } else {
                sat = 1f;
            }
        } else {
            if (x <= 100) {
               sat = 0;
            } else {
                sat = 1f;
            }
        }
        return sat;
    }

    /**
     * Value changes only inside the grey zone. In the normal layout it is x * 0.01, so x 50 gives
     * 0.5. In the reversed layout it is 1 at the zone's inner edge and falls by 0.01 per pixel
     * towards the outer edge. Everywhere else the value is full.
     */
    private float xToValue(float x) {
        Rect r = bounds;
        float w = r.width();
        if(x < r.left) {
            x = 0;
        } else if (x > r.right) {
            x = w;
        } else {
            x = x - r.left;
        }
        float value;
        if(reversed) {
            if(x >= w - 100) {
                value = (100-(x-(w-100)))*0.01f;
            } else {
                value = 1;
            }
        } else {
            if(x <= 100) {
                value = x*0.01f;
            } else {
                value = 1;
            }
        }
        return value;
    }

    /**
     * Shows the big tracker while a finger is down and the small one again on up or cancel.
     * ACTION_UP clears touchPoint before calling updateColorFromTouch, so lifting the finger never
     * changes the colour and the last move decides it. When the colour did change, the listener
     * receives it with the current alpha; otherwise the event goes to View's default handling.
     */
    @Override @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean update = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                trackerBitmap = bigTrackerBitmap;
                touchPoint = new Point((int) event.getX(), (int) event.getY());
                update = updateColorFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                // 抬起操作，恢复小滑动条图
                trackerBitmap = smallTrackerBitmap;
                invalidate();
                touchPoint = null;
                update = updateColorFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                update = updateColorFromTouch(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                trackerBitmap = smallTrackerBitmap;
                touchPoint = null;
                invalidate();
                break;
        }
        if(update) {
            if(colorListener != null) {
                colorListener.onColorChanged(Color.HSVToColor(alpha, new float[] {hue, saturation, value}));
            }
            invalidate();
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(trackRect.width() > 0 && trackRect.height() > 0) {
            drawColorBar(canvas);
        }
    }

    /**
     * Tests the down point, not the current one, against bounds, then derives all three HSV parts
     * from the current x only; y plays no part.
     */
    private boolean updateColorFromTouch(MotionEvent event) {
        boolean update = false;
        if(touchPoint != null) {
            int x = touchPoint.x;
            int y = touchPoint.y;
            if(bounds.contains(x, y)) {
                update = true;
                float touchX = event.getX();
                this.hue = xToHue(touchX);
                this.saturation = xToSaturation(touchX);
                this.value = xToValue(touchX);
            }
        }
        return update;
    }

    /**
     * Sizes the view from the spec sizes minus padding, aiming for a height equal to the width
     * minus topMargin and rightMargin. With exactly one exact dimension, only the other one
     * shrinks, and only when the result fits. With neither exact, for example 400 by 300 with
     * margins summing to 25 px, a height of 375 does not fit but a width of 325 does, so the width
     * becomes 325.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        width -= getPaddingLeft() + getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        height -= getPaddingBottom() + getPaddingTop();

        if(modeWidth == MeasureSpec.EXACTLY || modeHeight == MeasureSpec.EXACTLY) {
            if(modeWidth == MeasureSpec.EXACTLY && modeHeight != MeasureSpec.EXACTLY) {
                int rectHeight = width - topMargin - rightMargin;
                if(rectHeight <= height) {
                    height = rectHeight;
                }
            } else if(modeHeight == MeasureSpec.EXACTLY && modeWidth != MeasureSpec.EXACTLY) {
                int rectWidth = height + topMargin + rightMargin;
                if(rectWidth <= width) {
                    width = rectWidth;
                }
            }
        } else {
            int shortestWidth = height + topMargin + rightMargin;
            int shortestHeight = width - topMargin - rightMargin;
            boolean widthOk = shortestWidth <= width;
            boolean heightOk = shortestHeight <= height;
            if(widthOk && heightOk) {
                height = shortestHeight;
            } else if(!heightOk && widthOk) {
                width = shortestWidth;
            } else if(!widthOk && heightOk) {
                height = shortestHeight;
            }
        }
        setMeasuredDimension(getPaddingLeft() + width + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Each padding getter returns at least minPadding; onMeasure and onSizeChanged read padding
     * through these getters, so bounds also respect that floor.
     */
    @Override
    public int getPaddingTop() {
        return Math.max(super.getPaddingTop(), minPadding);
    }

    @Override
    public int getPaddingBottom() {
        return Math.max(super.getPaddingBottom(), minPadding);
    }

    @Override
    public int getPaddingLeft() {
        return Math.max(super.getPaddingLeft(), minPadding);
    }

    @Override
    public int getPaddingRight() {
        return Math.max(super.getPaddingRight(), minPadding);
    }

    /**
     * Rebuilds bounds as the padded content area and trackRect as a 20-pixel band across the same
     * width, centred vertically. It also drops the gradient cache so the next draw rebuilds it at
     * the new width. Because bounds and trackRect share left and right, each column of the cached
     * strip lines up with the x that the conversions use.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new Rect();
        bounds.left = getPaddingLeft();
        bounds.right = w - getPaddingRight();
        bounds.top = getPaddingTop();
        bounds.bottom = h - getPaddingBottom();

        trackRect = new Rect();
        trackRect.left = getPaddingLeft();
        trackRect.right = w - getPaddingRight();
        trackRect.top = h / 2 - 10;
        trackRect.bottom = h / 2 + 10;
        colorCache = null;
        updateDrawRect();
    }

    /**
     * drawRect refers to the same Rect instance as trackRect, not a copy.
     */
    private void updateDrawRect() {
        drawRect = trackRect;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorListener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[] {hue, saturation, value});
    }

    public void setColor(int color) {
        setColorAndNotify(color, false);
    }

    /**
     * Converts the colour to HSV and stores it together with its alpha; a grey such as 0xFF808080
     * gets saturation 0, so the tracker moves into the grey zone. The listener is called only when
     * notify is true, and setColor passes false.
     */
    public void setColorAndNotify(int color, boolean notify) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int b = Color.blue(color);
        int g = Color.green(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        this.alpha = a;
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.value = hsv[2];
        if(notify && colorListener != null) {
            colorListener.onColorChanged(Color.HSVToColor(alpha, new float[] {hue, saturation, value}));
        }
        invalidate();
    }

    public interface OnColorChangedListener {
        public void onColorChanged(int color);
    }

    /**
     * Updates the tracker paint as well as the stored value, so the next draw uses the new colour.
     */
    public void setSliderTrackerColor(int color) {
        this.sliderTrackerColor = color;
        strokePaint.setColor(sliderTrackerColor);
        invalidate();
    }

    public int getSliderTrackerColor() {
        return sliderTrackerColor;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * A bitmap plus a Canvas that draws into it; drawColorBar fills it once and later frames only
     * copy the bitmap.
     */
    private class ColorCache {
        public Canvas canvas;
        public Bitmap bitmap;
    }
}
