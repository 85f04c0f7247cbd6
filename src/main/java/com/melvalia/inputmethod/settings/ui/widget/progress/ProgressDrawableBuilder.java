/*
 * Builds a turning-arc drawable for indeterminate progress. The builder holds a colour and a 3 dp
 * stroke width, and build makes a new drawable from them. The drawable draws a 270-degree arc that
 * starts at its current angle. start schedules run about every 16 ms; each run advances the angle
 * by 6 degrees and redraws, until stop clears the flag and unschedules it.
 */
package com.melvalia.inputmethod.settings.ui.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Builds the indeterminate drawable of a progress bar: an arc of the given colour that turns.
 */
public class ProgressDrawableBuilder {

    private final float strokeWidth;
    private int color = 0xff000000;

    public ProgressDrawableBuilder(Context context) {
        // 3 dp in pixels: at density 2 the stroke is 6 px.
        strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
    }

    public ProgressDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Drawable build() {
        return new ArcDrawable(color, strokeWidth);
    }

    private static class ArcDrawable extends Drawable implements Animatable, Runnable {

        private static final long FRAME_MS = 16;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private boolean running;
        private float angle;

        ArcDrawable(int color, float strokeWidth) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            // The stroke is centred on the oval's edge, so insetting by half its width keeps all
            // of it inside the bounds.
            float inset = paint.getStrokeWidth() / 2;
            oval.set(getBounds());
            oval.inset(inset, inset);
            canvas.drawArc(oval, angle, 270, false, paint);
        }

        @Override
        public void run() {
            // At 6 degrees per 16 ms frame, one full turn takes 60 frames, about 0.96 s; the
            // modulo keeps the angle in [0, 360).
            angle = (angle + 6) % 360;
            invalidateSelf();
            // Checking the flag here ends the loop after stop, even if run was already executing.
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
            }
        }

        @Override
        public void start() {
            // The flag keeps a second start from queuing a parallel loop that would double the
            // speed.
            if (!running) {
                running = true;
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
            }
        }

        @Override
        public void stop() {
            running = false;
            unscheduleSelf(this);
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
