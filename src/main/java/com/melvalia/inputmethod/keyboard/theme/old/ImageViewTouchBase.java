package com.melvalia.inputmethod.keyboard.theme.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for cropping: the bitmap is fitted into the view (base matrix) and then zoomed and
 * panned by the user (supplementary matrix); the view shows both together.
 */
public class ImageViewTouchBase extends ImageView {
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected final RotatedBitmap bitmapDisplayed = new RotatedBitmap(null);
    private int motionEdge;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public int getMotionEdge() {
        return motionEdge;
    }

    public void setMotionEdge(int motionEdge) {
        this.motionEdge = motionEdge;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmapDisplayed.getBitmap() != null) {
            fitBase();
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Shows bitmap turned by rotation degrees; resetSupp drops the user's zoom and pan.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp, int rotation) {
        super.setImageBitmap(bitmap);
        bitmapDisplayed.setBitmap(bitmap);
        bitmapDisplayed.setRotation(rotation);
        if (bitmap != null) {
            fitBase();
        } else {
            baseMatrix.reset();
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * The bitmap, rotated, fitted inside the view at most at twice its size and centred.
     */
    private void fitBase() {
        baseMatrix.reset();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float width = bitmapDisplayed.getRotatedWidth();
        float height = bitmapDisplayed.getRotatedHeight();
        float scale = Math.min(Math.min(viewWidth / width, viewHeight / height), 2.0f);
        baseMatrix.postConcat(bitmapDisplayed.getRotationMatrix());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The user's zoom: 1 when not zoomed.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Centres the shown bitmap on the asked axes where it is smaller than the view, and else pulls
     * its edges back to the view's edges.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = bitmapDisplayed.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            deltaY = centerDelta(rect.top, rect.bottom, getHeight());
        }
        if (horizontal) {
            deltaX = centerDelta(rect.left, rect.right, getWidth());
        }
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    private static float centerDelta(float start, float end, int viewSize) {
        float size = end - start;
        if (size < viewSize) {
            return (viewSize - size) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    protected void postTranslate(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    protected void panBy(float deltaX, float deltaY) {
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }
}
