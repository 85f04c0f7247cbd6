/*
 * Implements a horizontal slider that draws its own track, progress line and circular thumb, and
 * turns the touch X position into an integer between min and max. A float position, in value
 * units, drives both the thumb centre and the end of the progress line. onLayout derives
 * pixelsPerValue from the view width and the thumb radius. Touch events update value, notify a
 * listener, and can show an optional indicator bubble in a translucent dialog that follows the
 * thumb on screen. setValue before the first layout only stores the value, and the thumb is placed
 * when layout runs.
 */
package com.melvalia.inputmethod.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class Slider extends RelativeLayout {
    private final Context context;
    private int progressColor;
    private int disabledProgressColor;
    private int trackColor;
    private int activeColor;
    private int max;
    private int min;
    /**
     * Kept as a float in value units so the thumb and progress line follow the finger between
     * whole steps, while value holds the truncated integer.
     */
    private float position = 0f;
    private int value;
    private boolean dragging = false;
    private Thumb thumb;
    private int[] location = new int[2];
    /**
     * Derived in updateThumbPosition as pixels of thumb travel per unit of value.
     */
    private float pixelsPerValue;
    private ValueChangedListener listener = ValueChangedListener.DEFAULT;
    private boolean showIndicator;
    private IndicatorDialog indicatorDialog;
    /**
     * True once a layout has computed pixelsPerValue, and false again after detach; setValue only
     * moves the thumb when it is true.
     */
    private boolean ready = false;

    private boolean touching = false;

    private int viewHeight;

    private int viewWidth;
    private Paint paint;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        setWillNotDraw(false);
    }

    protected void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Slider);

        // -1 means the attribute is unset. An opaque white color is also -1 as an int, so a white
        // sliderColor is treated as unset and the more specific attribute is used instead.
        int color = typedArray.getColor(R.styleable.Slider_sliderColor, -1);
        if (color != -1) {
            progressColor = color;
        } else {
            progressColor = typedArray.getColor(R.styleable.Slider_sliderProgressColor, -1);
        }
        int disabledColor = typedArray.getColor(R.styleable.Slider_sliderDisabledColor, -1);
        if (disabledColor != -1) {
            this.disabledProgressColor = disabledColor;
        } else {
            this.disabledProgressColor = typedArray.getColor(R.styleable.Slider_sliderDisabledProgressColor, -1);
        }
        this.trackColor = typedArray.getColor(R.styleable.Slider_sliderTrackColor, -1);
        this.max = typedArray.getInteger(R.styleable.Slider_sliderMax, 100);
        this.min = typedArray.getInteger(R.styleable.Slider_sliderMin, 0);
        // The value defaults to min, and position starts equal to it.
        this.value = typedArray.getInteger(R.styleable.Slider_sliderValue, this.min);
        this.position = this.value;

        this.showIndicator = typedArray.getBoolean(R.styleable.Slider_sliderShowIndicator, false);

        // The Thumb constructor also sets this slider's activeColor from the same attributes.
        thumb = new Thumb(getContext(), typedArray);
        if (showIndicator) {
            // The dialog exists only when showIndicator is set; every later use checks it for
            // null.
            indicatorDialog = new IndicatorDialog(context, typedArray);
        }

        typedArray.recycle();
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DisplayUtils.dpToPx(2.0f, getResources()));
        paint.setStrokeCap(Paint.Cap.ROUND);
        setMinimumHeight(DisplayUtils.dpToPx(36, getResources()));
        setMinimumWidth(DisplayUtils.dpToPx(60, getResources()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewWidth = getWidth();
        viewHeight = getHeight();

        if (indicatorDialog != null) {
            // The indicator bubble grows until its radius reaches half the slider's height.
            indicatorDialog.indicator.size = viewHeight / 2;
        }

        // The mapping from value to pixels is recomputed on every layout, because it depends on
        // the width.
        updateThumbPosition();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ready = false;
    }

    private void updateThumbPosition() {
        thumb.minX = 0;
        // minX and maxX bound the thumb's left edge, so the full circle, whose centre is at x +
        // radius, stays inside the view.
        thumb.maxX = viewWidth - thumb.radius * 2;
        // maxX is a float, so this is float division. Example: width 220 and radius 10 give maxX
        // 200; with min 0 and max 100 that is 2 pixels per value.
        pixelsPerValue = (thumb.maxX - thumb.minX) / (max - min);
        thumb.setPosition((position - min) * pixelsPerValue);

        ready = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touching = true;
        if (isEnabled()) {
            float x = event.getX();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // This keeps parent views from taking the gesture, for example to scroll,
                    // while the finger is on the slider.
                    this.requestDisallowInterceptTouchEvent(true);
                    dragging = true;
                    if (indicatorDialog != null && !indicatorDialog.isShowing()) {
                        indicatorDialog.show();
                    }
                    // A finger outside the view ends the drag and hides the indicator, but the
                    // gesture continues. A later move back inside sets dragging again and shows
                    // the dialog again.
                    if (x >= 0 && x <= viewWidth) {
                        int newValue;
                        if (x < thumb.minX) {
                            newValue = min;
                            position = min;
                        } else if (x > thumb.maxX) {
                            newValue = max;
                            position = max;
                        } else {
                            // Example with 2 pixels per value and min 0: x = 55 gives value 27
                            // after truncation and position 27.5.
                            newValue = min + (int) ((x - thumb.minX) / pixelsPerValue);
                            position = min + (x - thumb.minX) / pixelsPerValue;
                        }

                        // The listener hears only real integer changes, not every move.
                        if (value != newValue) {
                            value = newValue;
                            listener.onValueChanged(this, value);
                        }

                        // x is clamped to the thumb's travel range so the circle never leaves the
                        // view.
                        if (x < thumb.minX) {
                            x = thumb.minX;
                        }
                        if (x > thumb.maxX) {
                            x = thumb.maxX;
                        }

                        // The thumb takes its left edge here, which matches position: the progress
                        // line ends at radius + x, at the thumb centre.
                        thumb.setPosition(x);

                        if (indicatorDialog != null) {
                            indicatorDialog.indicator.offset = x;
                            this.getLocationOnScreen(location);
                            // baseY is in screen coordinates, half the slider's height above its
                            // top edge, because the indicator draws in the dialog's own window
                            // rather than in this view.
                            indicatorDialog.indicator.baseY = location[1] - (viewHeight / 2);
                            indicatorDialog.indicator.invalidate();
                        }
                    } else {
                        dragging = false;
                        touching = false;
                        if (indicatorDialog != null) {
                            indicatorDialog.dismiss();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.requestDisallowInterceptTouchEvent(false);
                    if (indicatorDialog != null) {
                        indicatorDialog.dismiss();
                    }
                    touching = false;
                    dragging = false;
                    // This fires on every release or cancel with the current value, even if the
                    // value did not change during the gesture.
                    listener.onValueChangeEnded(this, value);
                    break;
            }
        }

        // The slider redraws after every event, including when it is disabled; returning true
        // consumes the whole gesture either way.
        this.invalidate();

        return true;
    }

    public void setOnValueChangedListener(ValueChangedListener listener) {
        // null is replaced by the no-op DEFAULT, so listener is never null when it is called.
        this.listener = listener == null ? ValueChangedListener.DEFAULT : listener;
    }

    public int getValue() {
        return value;
    }

    /**
     * The value is neither clamped to min..max nor reported to the listener. Before layout,
     * updateThumbPosition places the thumb later from the stored position.
     */
    public void setValue(int value) {
        if (!ready) {
            this.value = value;
            this.position = value;
        } else {
            this.value = value;
            this.position = value;

            thumb.setPosition((position - min) * pixelsPerValue);
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    /**
     * pixelsPerValue is not recomputed here; the new range reaches the thumb mapping at the next
     * layout.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int color = isEnabled() ? progressColor : disabledProgressColor;

        paint.setColor(trackColor);
        paint.setStrokeWidth(DisplayUtils.dpToPx(2, getResources()));
        // The track runs between the leftmost and rightmost thumb centres, so its ends sit under
        // the thumb.
        canvas.drawLine(thumb.radius, viewHeight / 2, viewWidth - thumb.radius, viewHeight / 2, paint);

        paint.setColor(color);
        // Ends at radius + (position - min) * pixelsPerValue, the same point setPosition uses for
        // the thumb centre.
        canvas.drawLine(thumb.radius, viewHeight / 2, thumb.radius + ((position - min) * pixelsPerValue), viewHeight / 2, paint);

        if (thumb != null) {
            thumb.draw(canvas);
        }
    }

    public interface ValueChangedListener {
        /**
         * A no-op listener used whenever none is set.
         */
        ValueChangedListener DEFAULT
                = new ValueChangedListener() {
            @Override
            public void onValueChanged(Slider slider, int value) {
            }

            @Override
            public void onValueChangeEnded(Slider slider, int value) {
            }
        };

        void onValueChanged(Slider slider, int value);

        void onValueChangeEnded(Slider slider, int value);
    }

    /**
     * Holds the thumb's radius, its travel range and the current centre X in view pixels. The
     * radius comes from an attribute and defaults to 7.5dp.
     */
    private class Thumb {

        private final int defaultRadius;
        private Context context;

        private int disabledColor;

        private int radius;

        private float minX;
        private float maxX;

        private float centerX = 0;

        private Paint paint;

        public Thumb(Context context,
                     TypedArray typedArray) {
            this.context = context;

            int color = typedArray.getColor(R.styleable.Slider_sliderColor, -1);
            if (color != -1) {
                Slider.this.activeColor = color;
            } else {
                Slider.this.activeColor = typedArray.getColor(R.styleable.Slider_sliderThumbColor, -1);
            }
            int disabledColor = typedArray.getColor(R.styleable.Slider_sliderDisabledColor, -1);
            if (disabledColor != -1) {
                this.disabledColor = disabledColor;
            } else {
                this.disabledColor = typedArray.getColor(R.styleable.Slider_sliderThumbDisabledColor, -1);
            }
            defaultRadius = DisplayUtils.dpToPx(7.5f, getResources());
            this.radius = typedArray.getDimensionPixelSize(R.styleable.Slider_sliderThumbRadius, defaultRadius);

            initPaint();
        }

        private void initPaint() {
            this.paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }

        public void setPosition(float x) {
            centerX = x + radius;
        }

        public void draw(Canvas canvas) {
            if (isEnabled()) {
                paint.setColor(activeColor);
            } else {
                paint.setColor(disabledColor);
            }
            // The thumb is centred vertically, on the same line as the track.
            canvas.drawCircle(centerX, viewHeight / 2f, radius, paint);
        }

    }

    /**
     * A full-window view inside the indicator dialog that draws a circle rising and growing above
     * the thumb, then shows the current value inside it once it has reached full size.
     */
    class IndicatorView extends RelativeLayout {

        private float offset = 0;
        private float y = 0;
        private float radius = 0;
        private float baseY = 0;
        private float size = 0;

        private boolean animating = true;

        private int color;
        private Paint paint;

        private int[] location = new int[2];

        public IndicatorView(Context context, TypedArray typedArray) {
            super(context);
            int color = typedArray.getColor(R.styleable.Slider_sliderColor, -1);
            if (color != -1) {
                this.color = color;
            } else {
                this.color = typedArray.getColor(R.styleable.Slider_sliderIndicatorColor, -1);
            }
            this.paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(color);
            // Each draw while animating moves the circle up 6dp and grows it by 2dp. Draws are
            // triggered by the slider invalidating this view on each move inside its bounds, so
            // the animation advances as the finger moves.
            if (animating) {
                // A y of 0 marks a fresh start, and dismiss resets y to 0. Example: baseY 500 and
                // size 24 start the circle at 548, then it rises from there.
                if (y == 0) {
                    y = baseY + size * 2;
                }
                y -= DisplayUtils.dpToPx(6, getResources());
                radius += DisplayUtils.dpToPx(2, getResources());
            }
            Slider.this.getLocationOnScreen(location);
            // The horizontal position is in screen coordinates: the slider's screen X plus the
            // thumb centre.
            canvas.drawCircle(location[0] + thumb.centerX, y, radius, paint);

            // Growth stops once the radius reaches size. At 2 pixels per step and a size of 18,
            // that takes 9 draws.
            if (animating && radius >= size) {
                animating = false;
            }

            if (!animating) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(DisplayUtils.spToPx(context, 14));
                float textWidth = DisplayUtils.measureTextWidth("" + value, paint);
                // The text is centred on the thumb. The baseline moves down by a quarter of the
                // text height so the digits sit roughly in the middle of the circle.
                float x = location[0] + thumb.centerX - (textWidth / 2f);
                int textHeight = DisplayUtils.getTextHeight(paint);
                float y = this.y + (textHeight / 4f);
                canvas.drawText(value + "", x, y, paint);
            }
        }
    }

    class IndicatorDialog extends Dialog {
        IndicatorView indicator;

        public IndicatorDialog(Context context, TypedArray typedArray) {
            // A translucent full-screen theme lets the slider show through around the bubble.
            super(context, android.R.style.Theme_Translucent);
            indicator = new IndicatorView(context, typedArray);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The window feature has to be requested before any content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.number_indicator_spinner);
            // Together with the empty onBackPressed, this means the dialog closes only when the
            // slider calls dismiss.
            setCanceledOnTouchOutside(false);
            RelativeLayout container = (RelativeLayout) findViewById(R.id.number_indicator_spinner_content);
            container.addView(indicator, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onBackPressed() {
        }

        @Override
        public void dismiss() {
            // Resetting the animation state makes the next show replay the rise-and-grow from the
            // start.
            indicator.y = 0;
            indicator.radius = 0;
            indicator.animating = true;
            super.dismiss();
        }
    }
}
