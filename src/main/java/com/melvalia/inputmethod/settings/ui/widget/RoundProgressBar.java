/*
 * A circular progress view drawn entirely in onDraw: first a background circle, then a progress
 * arc whose shape depends on the style field, then two pause bars in the paused state. setProgress
 * and setState store a value and request a redraw through postInvalidate. setMax and the colour,
 * text and width setters only store their value. Arc bounds are cached and rebuilt on the first
 * draw after each size change.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.melvalia.inputmethod.util.LogUtils;

public class RoundProgressBar extends View {

    public enum State {
        NONE, DOWNLOADING, PASUE, INQUEUE, FAILURE
    }

    private Paint progressPaint;
    private Paint bgPaint;
    private Paint pausePaint;

    private int circleColor;
    private int circleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;

    private int max;
    private int progress;

    private int style;
    private State state;

    private RectF arcBounds;

    private Rect leftBar;

    private Rect rightBar;

    public RoundProgressBar(Context context) {
        super(context);
        progressPaint = new Paint();
        bgPaint = new Paint();
        pausePaint = new Paint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the cache makes the next onDraw rebuild the arc bounds for the new size.
        arcBounds = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.debug("ddd", "onDraw");
        int centre = getWidth() / 2;
        int centreY = getHeight() / 2;
        // The radius is half the width, so the circle spans the view's full width.
        int radius = centre;
        canvas.drawCircle(centre, centreY, radius, bgPaint);

        // The integer percent truncates: progress 37 of max 120 gives 30.83, kept as 30. The style
        // 0 arc then sweeps 360 * 30 / 100 = 108 degrees.
        int percent = (int) (((float) progress / max) * 100);

        // Built from the size at the first draw after each size change.
        if (arcBounds == null) {
            arcBounds = new RectF(centre - radius, centre - radius, centre + radius, centre
                    + radius);
        }
        switch (style) {
            case 0:
                progressPaint.setStyle(Paint.Style.STROKE);
                // Style 0 draws a full ring in the background paint, then a stroke arc that starts
                // at -90 degrees, the top of the circle, and runs clockwise.
                canvas.drawArc(arcBounds, -90, 360, false, bgPaint);
                canvas.drawArc(arcBounds, -90, 360 * percent / 100, false, progressPaint);
                break;
            case 1:
                // Style 1 draws a filled wedge from the centre using the exact ratio: 37 of 120
                // gives 360 * 37 / 120 = 111 degrees. Nothing is drawn at zero progress.
                progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    canvas.drawArc(arcBounds, -90, 360 * progress / max, true, progressPaint);
                }
                break;

            default:
                break;
        }
        if (state == State.PASUE) {
            // Each bar is 5 px wide and 24 px tall, 5 px to either side of the centre. Both are
            // built once, so they keep the geometry from the first paused draw.
            if (leftBar == null) {
                leftBar = new Rect(centre - 10, centre - 12, centre - 5, centre + 12);
            }
            if (rightBar == null) {
                rightBar = new Rect(centre + 5, centre - 12, centre + 10, centre + 12);
            }
            canvas.drawRect(leftBar, pausePaint);
            canvas.drawRect(rightBar, pausePaint);
        } else if (state == State.DOWNLOADING || state == State.INQUEUE) {

        } else if (state == State.FAILURE) {

        }
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Only negative values are rejected, so a max of 0 is accepted.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped to the current max before storing. postInvalidate lets this
        // be called from a non-UI thread.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public void setState(State state) {
        this.state = state;
        postInvalidate();
    }

    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
