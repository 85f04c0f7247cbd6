/*
 * Shows its image clipped to a circle or to a rounded rectangle. The view keeps two bitmaps of its
 * own size: a mask holding an opaque filled shape, and an image holding the scaled drawable
 * combined with that mask through DST_IN, so only pixels inside the shape survive. Both are
 * rebuilt on size change, and the image again whenever a new drawable is set. onDraw only paints
 * the cached image, building it on demand when none exists yet.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.library.res.attrs.Styleable;

/**
 * 圆形或圆角图片
 */

public class XfermodeCircleRoundView extends AppCompatImageView {

    private static final int CIRCLE_TYPE = 0;
    private static final int ROUND_CORNER_TYPE = 1;

    private Bitmap imageBitmap;
    private Bitmap maskBitmap;

    private int shapeType;
    private float cornerRadius;

    private int viewWidth;
    private int viewHeight;

    private Paint paint;

    private boolean laidOut = false;

    public XfermodeCircleRoundView(Context context) {
        this(context, null);
    }

    public XfermodeCircleRoundView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XfermodeCircleRoundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.XfermodeCircleRoundView);
        // Styled attribute index 0 selects the shape, defaulting to circle, and index 1 the corner
        // radius, defaulting to 10 px.
        shapeType = typedArray.getInt(0, CIRCLE_TYPE);
        cornerRadius = typedArray.getDimension(1, 10f);
        typedArray.recycle();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A circle needs a square, so the smaller measured side wins, e.g. 120x80 becomes 80x80;
        // the mask's radius of half the width relies on this.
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
        // A zero-sized view cannot back a bitmap, so nothing is built until a real size arrives.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The mask is built first because createImage reads it through createMask(false). If
        // laidOut is still false here, createImage builds nothing and onDraw builds the image
        // later.
        createMask(true);
        createImage(true);
    }

    private Bitmap createMask(boolean change) {
        // With change false a cached mask is reused; otherwise the old one is recycled before a
        // new one replaces it.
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
        createImage(true);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        createImage(true);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        createImage(true);
    }

    private Bitmap createImage(boolean change) {
        if (change == false && imageBitmap != null) {
            return imageBitmap;
        }
        // Before layout nothing is built and null is returned, so callers such as onDraw must
        // handle null.
        if(!laidOut){
            return null;
        }

        if (imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
        }

        Drawable drawable = getDrawable();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        imageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(imageBitmap);

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int left;
        int top;
        int right;
        int bottom;

        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            float scale = 1.0f;
            if (shapeType == CIRCLE_TYPE) {
                // For the circle the shorter intrinsic side is scaled to the view width, so the
                // drawable covers the square: 100x200 into 80 px gives scale 0.8 and bounds
                // 80x160.
                scale = (viewWidth * 1.0f) / Math.min(intrinsicWidth, intrinsicHeight);
            } else if (shapeType == ROUND_CORNER_TYPE) {
                // Rounded mode scales so both sides cover the view: 400x400 into 200x100 gives
                // max(0.5, 0.25) = 0.5 and bounds 200x200. Bounds start at 0,0, so any overflow is
                // cut off at the right and bottom.
                scale = Math.max((viewWidth * 1.0f) / intrinsicWidth, (viewHeight * 1.0f) / intrinsicHeight);
            }
            left = 0;
            top = 0;
            right = 0 + (int) (intrinsicWidth * scale);
            bottom = 0 + (int) (intrinsicHeight * scale);
        } else {
            // Drawables without an intrinsic size are stretched to fill the view.
            left = 0;
            top = 0;
            right = viewWidth;
            bottom = viewHeight;
        }

        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);


        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // DST_IN keeps the drawn image only where the mask is opaque, scaled by the mask's alpha,
        // and clears everything outside the shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        Bitmap maskBitmap = createMask(false);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        return imageBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = createImage(false);
        // A null or recycled bitmap means nothing is ready to show.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
