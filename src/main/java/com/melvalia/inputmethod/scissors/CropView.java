package com.melvalia.inputmethod.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap behind a crop box (the view's area inside its padding). The bitmap is scaled to
 * cover the box and can be dragged; crop() cuts the part of the bitmap inside the box, at the
 * bitmap's own resolution.
 */
public class CropView extends ImageView {
    private final Matrix transform = new Matrix();
    private final RectF box = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint boxPaint = new Paint();
    private Bitmap bitmap;
    private float scale;
    private float left;
    private float top;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        boxPaint.setColor(0xFFFFFFFF);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2);
    }

    /**
     * Shows bitmap (null shows nothing). The drag position is kept when the new bitmap has the
     * size of the old one, as when only its brightness changed.
     */
    public void setBitmap(Bitmap bitmap) {
        boolean sameSize = this.bitmap != null && bitmap != null
                && this.bitmap.getWidth() == bitmap.getWidth() && this.bitmap.getHeight() == bitmap.getHeight();
        this.bitmap = bitmap;
        if (!sameSize) {
            fit();
        }
        invalidate();
    }

    /**
     * The part of the bitmap inside the crop box, or null without a bitmap or a laid-out box.
     */
    public Bitmap crop() {
        if (bitmap == null || box.isEmpty()) {
            return null;
        }
        int x = clamp(Math.round((box.left - left) / scale), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round((box.top - top) / scale), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(box.width() / scale), 1, bitmap.getWidth() - x);
        int height = clamp(Math.round(box.height() / scale), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        box.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        fit();
    }

    private void fit() {
        if (bitmap == null || box.isEmpty()) {
            return;
        }
        scale = Math.max(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
        left = box.centerX() - bitmap.getWidth() * scale / 2;
        top = box.centerY() - bitmap.getHeight() * scale / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        transform.setScale(scale, scale);
        transform.postTranslate(left, top);
        canvas.drawBitmap(bitmap, transform, bitmapPaint);
        canvas.drawRect(0, 0, getWidth(), box.top, shadePaint);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, box.top, box.left, box.bottom, shadePaint);
        canvas.drawRect(box.right, box.top, getWidth(), box.bottom, shadePaint);
        canvas.drawRect(box, boxPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The bitmap always covers the box: it moves only as far as its edges allow.
                left = Math.min(box.left, Math.max(box.right - bitmap.getWidth() * scale, left + event.getX() - lastX));
                top = Math.min(box.top, Math.max(box.bottom - bitmap.getHeight() * scale, top + event.getY() - lastY));
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
