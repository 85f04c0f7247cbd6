/*
 * Draws an open white arc covering three quarters of a circle, centred in the view, and turns it 8
 * degrees a frame while running is set. onDraw drives the loop: startAnim sets running and
 * invalidates, each onDraw advances angle and posts the next frame, and stopAnim only clears the
 * flag, so the next frame drawn is the last.
 */
package com.melvalia.inputmethod.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A spinning arc that shows work in progress. In a layout, startAnim/stopAnim run it; created in
 * code for an activity, show/startProgress lay it over the activity's content (a dim overlay
 * that also swallows touches) and hide/stopProgress take it away.
 */
public class SurfaceViewProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean running;
    private float angle;

    public SurfaceViewProgress(Context context) {
        this(context, null);
    }

    public SurfaceViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp wide, so at density 2.0 it is 8 px.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void show() {
        // The view attaches itself only when it has no parent and its context is an Activity; a
        // view already in a layout is just made visible and started.
        if (getParent() == null && getContext() instanceof Activity) {
            ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            setBackgroundColor(0x80000000);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
        startAnim();
    }

    public void hide() {
        stopAnim();
        setVisibility(GONE);
        // Removal checks only the parent's type and the context, so a view placed in an activity's
        // layout is also taken out of that layout.
        if (getParent() instanceof ViewGroup && getContext() instanceof Activity) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void startProgress() {
        show();
    }

    public void stopProgress() {
        hide();
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is an eighth of the shorter side: a 400 x 800 view gets a 100 px square arc
        // box at its centre.
        float size = Math.min(getWidth(), getHeight()) / 8f;
        arc.set(getWidth() / 2f - size, getHeight() / 2f - size, getWidth() / 2f + size, getHeight() / 2f + size);
        canvas.drawArc(arc, angle, 270, false, paint);
        if (running) {
            // The modulo keeps angle in [0, 360): 356 + 8 = 364 becomes 4.
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
