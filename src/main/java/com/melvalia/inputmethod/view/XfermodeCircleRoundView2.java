/*
 * Image view that prepares circle or rounded-rectangle clipping state: a square measured size for
 * the circle, a mask bitmap holding the filled shape at the view's size, and drawable bounds
 * scaled to cover the view. Nothing in this class assigns shapeType or cornerRadius, so shapeType
 * stays 0, CIRCLE_TYPE, and the radius stays 0. Size changes mark the view laid out and rebuild
 * the mask and drawable bounds. Setting a new image redoes the bounds once the view is laid out.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class XfermodeCircleRoundView2 extends AppCompatImageView {

    private static final int CIRCLE_TYPE = 0;
    private static final int ROUND_CORNER_TYPE = 1;

    private Bitmap imageBitmap;
    private Canvas canvas;
    private Bitmap maskBitmap;

    private int shapeType;
    private float cornerRadius;

    private int viewWidth;
    private int viewHeight;

    private boolean laidOut;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the measured size to the smaller side, e.g. 120x80 becomes 80x80, which the mask
        // circle of radius width/2 depends on.
        if (shapeType == CIRCLE_TYPE) {
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        laidOut = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        // No bitmap can be created at zero size, so state is left as it was until a real size
        // arrives.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Set here as well as in onLayout because the framework reports a size change before it
        // calls onLayout, so drawImage can run within this same call.
        laidOut = true;
        createMask(true);
        drawImage(true);
    }

    private Bitmap createMask(boolean change) {
        // With change false an existing mask is reused; otherwise the previous one is recycled
        // before a fresh one of the current size replaces it.
        if (change == false && maskBitmap != null) {
            return maskBitmap;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        if (shapeType == CIRCLE_TYPE) {
            canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, viewWidth / 2f, paint);
        } else if (shapeType == ROUND_CORNER_TYPE) {
            RectF rect = new RectF(0, 0, viewWidth, viewHeight);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        return maskBitmap;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        drawImage(true);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        drawImage(true);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        drawImage(true);
    }

    private void drawImage(boolean change) {
        // Image updates before layout or after detaching are ignored; only a later size change, or
        // an image set once laid out, redoes the bounds.
        if (!laidOut) {
            return;
        }
        if (change == false) {
            return;
        }

        if (imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
        }

        Drawable drawable = getDrawable();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        imageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(imageBitmap);

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int left;
        int top;
        int right;
        int bottom;

        // The circle shape scales the shorter intrinsic side to the view width, e.g. 100x200 into
        // 80 px gives scale 0.8 and bounds 80x160. Rounded mode takes the larger of the two ratios
        // so both sides cover the view. Bounds start at 0,0, and drawables without an intrinsic
        // size are stretched to the view.
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            float scale = 1.0f;
            if (shapeType == CIRCLE_TYPE) {
                scale = (viewWidth * 1.0f) / Math.min(intrinsicWidth, intrinsicHeight);
            } else if (shapeType == ROUND_CORNER_TYPE) {
                scale = Math.max((viewWidth * 1.0f) / intrinsicWidth, (viewHeight * 1.0f) / intrinsicHeight);
            }
            left = 0;
            top = 0;
            right = 0 + (int) (intrinsicWidth * scale);
            bottom = 0 + (int) (intrinsicHeight * scale);
        } else {
            left = 0;
            top = 0;
            right = viewWidth;
            bottom = viewHeight;
        }

        drawable.setBounds(left, top, right, bottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {

    }

    protected XfermodeCircleRoundView2() {
        super(null);
    }

    public XfermodeCircleRoundView2(Context context) {
        super(context);
    }

    public XfermodeCircleRoundView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
