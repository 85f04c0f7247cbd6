/*
 * Draws the image into an offscreen bitmap and then cuts it to a rounded rectangle before copying
 * it to the screen. onLayout paints a white rounded rectangle into a mask bitmap and drops the old
 * buffer. onDraw recreates the buffer at the current size when needed, lets the normal image
 * drawing render into it, and applies the mask with DST_IN, so pixels outside the rounded corners
 * become fully transparent.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.hitap.inputmethod.R;

public class RoundCornerImageView extends AppCompatImageView{
    private int cornerRadius;

    private Bitmap mask;
    private Paint maskPaint;
    private Bitmap buffer;
    private Canvas bufferCanvas;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.getIntrinsicWidth();
            drawable.getIntrinsicHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bitmap.createBitmap rejects a zero width or height, so no mask is built until the view
        // has a real size.
        if(getWidth() > 0 && getHeight() > 0) {
            RectF bmpRectF = new RectF();
            bmpRectF.left = 0;
            bmpRectF.right = getWidth();
            bmpRectF.top = 0;
            bmpRectF.bottom = getHeight();

            Path path = new Path();
            mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.WHITE);
            // Only the alpha of this shape matters for DST_IN; anti-aliasing gives the curved edge
            // partial alpha, so the corners are smooth rather than jagged.
            canvas.drawRoundRect(bmpRectF, cornerRadius, cornerRadius, paint);
            maskPaint = new Paint();
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Clearing the buffer makes onDraw allocate a new one that matches the size the mask
            // was just built for.
            buffer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(getWidth() > 0 && getHeight() > 0) {
            if (buffer == null) {
                buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(buffer);
            }

            // The buffer is reused between frames, so it is cleared first; otherwise transparent
            // areas of the image would show the previous frame.
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            super.onDraw(bufferCanvas);

            // DST_IN keeps the buffer's pixels scaled by the mask's alpha, so pixels under the
            // white rectangle stay and pixels in the corners drop to zero.
            bufferCanvas.drawBitmap(mask, 0, 0, maskPaint);

            canvas.drawBitmap(buffer, 0, 0, null);
        }
    }

    protected RoundCornerImageView() {
        super(null);
    }

    /**
     * This constructor reads no attributes, so cornerRadius stays 0 and the mask covers the whole
     * view.
     */
    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius comes from the layout, in pixels; without it the corners stay square.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundCornerImageView_roundCornerRadius, 0);
        typedArray.recycle();
    }
}
