/*
 * Overlays a list of CropBox objects on a zoomable ZoomImageView image and routes touches to them.
 * Each box keeps its own matrix in step with the image: onLayout and onScale copy the image
 * matrix, and onScroll applies the same translation. A touch down picks the first box whose
 * hitTest result is not 1, and the following moves either move that box or resize it. When the box
 * passes the view's edges, the image is scrolled. Any action other than down or move ends the
 * gesture.
 */
package com.melvalia.inputmethod.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ZoomImageView {

    float downX;
    float downY;
    @Override
    public int getmMotionEdge() {
        return super.getmMotionEdge();
    }

    @Override
    public void setmMotionEdge(int edge) {
        super.setmMotionEdge(edge);
    }

    Context hostContext;
    /**
     * Boxes are drawn in list order after the image; CropImage adds one box and treats a list of
     * size 1 as its selection.
     */
    ArrayList<CropBox> cropViews = new ArrayList<CropBox>();
    /**
     * The box being dragged; set on down and cleared by any action other than down or move.
     */
    CropBox activeCrop = null;
    public int motionEdge;

    public CropImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (imageState.getImage() != null) {
            for (CropBox crop : cropViews) {
                crop.matrix.set(getImageMatrix());
                crop.updateRect();
                // After each layout, boxes flagged needsClamp are pulled back through the same
                // clamping used while dragging.
                if (crop.needsClamp) {
                    constrainCrop(crop);
                }
            }
        }

        postInvalidate();
    }

    @Override
    protected void onScale(float oldScale, float currentScale, float deltaScale) {
        super.onScale(oldScale, currentScale, deltaScale);
        for (CropBox crop : cropViews) {
            crop.matrix.set(getImageMatrix());
            crop.updateRect();
        }
    }

    @Override
    protected void onScroll(float dx, float dy) {
        super.onScroll(dx, dy);
        // The boxes' matrices receive the same translation as the image, so the boxes scroll
        // together with it.
        for (int i = 0; i < cropViews.size(); i++) {
            CropBox crop = cropViews.get(i);
            // 平移时更新CropRect
            crop.matrix.postTranslate(dx, dy);
            crop.updateRect();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                for (int i = 0; i < cropViews.size(); i++) {
                    CropBox cv = cropViews.get(i);
                    int edge = cv.hitTest(event.getX(), event.getY());
                    setmMotionEdge(edge);
                    // 触点落在裁剪框上时，记录边缘并开始移动或缩放
                    if (edge != 1) {
                        motionEdge = edge;
                        activeCrop = cv;
                        downX = event.getX();
                        downY = event.getY();
                        // Edge 32 selects moving the whole box; any other hit resizes it from that
                        // edge.
                        activeCrop
                                .setMode((motionEdge == 32) ? CropBox.Mode.Move
                                        : CropBox.Mode.Grow);
                        activeCrop.setActive(true);
                        break;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (activeCrop != null) {
                    // Deltas are measured from the previous event, not from the down point,
                    // because downX and downY are reset after every step.
                    activeCrop.updateEdge(motionEdge, event.getX() - downX,
                            event.getY() - downY);
                    downX = event.getX();
                    downY = event.getY();
                    clampToImage(activeCrop);
                }
                break;
            default: {
                if (activeCrop != null) {
                    constrainCrop(activeCrop);
                    activeCrop.setMode(CropBox.Mode.None);
                    activeCrop.setActive(false);
                }
                activeCrop = null;
                break;
            }

        }
        // Up always recentres the image; a move recentres it only while it is unzoomed, which
        // keeps an unscaled image fixed during a drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                centerImage(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScale() == 1F) {
                    centerImage(true, true);
                }
                break;
        }

        // Returns true for every action, so this view consumes the whole gesture.
        return true;

    }

    /**
     * Scrolls the image when the box crosses the left or top edge given by getLeft and getTop;
     * only when it does not is the right or bottom edge checked. Example: getLeft 0 and a box left
     * of -20 give dx 20. Each axis corrects one side at most.
     */
    private void clampToImage(CropBox crop) {
        int dx = 0;
        int dy = 0;
        Rect r = crop.rect;

        dx = Math.max(0, getLeft() - r.left);
        dx = dx == 0 ? Math.min(0, getRight() - r.right) : dx;

        dy = Math.max(0, getTop() - r.top);
        dy = dy == 0 ? Math.min(0, getBottom() - r.bottom) : dy;

        if (dx != 0 || dy != 0) {
            scrollImage(dx, dy);
        }
    }

    private void constrainCrop(CropBox crop) {
        clampToImage(crop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < cropViews.size(); i++) {
            cropViews.get(i).draw(canvas);
        }
    }

    public void addCropView(CropBox cropView) {
        cropViews.add(cropView);
        invalidate();
    }
}
