/*
 * Draws a horizontal line through the shape's vertical middle, split into one equal-length segment
 * per color in array order, all drawn with the stroke width given at construction.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * Draws the colors as equal-width segments of one horizontal line.
 */
public class ColorStripeShape extends Shape {
    private float strokeWidth;
    private int[] colors;

    public ColorStripeShape(float strokeWidth, int[] colors) {
        this.strokeWidth = strokeWidth;
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Each segment spans width/n. Four colors on a shape 200 wide give segments 0–50, 50–100,
        // 100–150 and 150–200, drawn left to right as i is incremented inside the drawLine call.
        float step = 1.0f / colors.length;
        paint.setStrokeWidth(strokeWidth);
        int i = 0;
        for (int color : colors) {
            paint.setColor(color);
            canvas.drawLine(i * step * getWidth(), getHeight() / 2, (++i) * step * getWidth(), getHeight() / 2, paint);
        }
    }
}
