/*
 * Image view that draws crop highlights over the image and lets a touch drag or resize them. Each
 * highlight keeps a copy of the image matrix, refreshed on layout and zoom and shifted on
 * translate, so its on-screen rectangle follows the image. A touch picks the first highlight with
 * a handle under the finger, moves deliver relative deltas to it, and release pans the image so
 * the box stays within the view.
 */
package com.melvalia.inputmethod.keyboard.theme.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase
{
	/**
	 * Drawn in list order in onDraw; filled through addHighlight.
	 */
	public ArrayList<HighlightView> highlights;
	/**
	 * Highlight currently being dragged; null between gestures.
	 */
	public HighlightView activeHighlight;
	public Context context;
	public int motionEdge;
	/**
	 * Last touch position; each move sends only the change since the previous event.
	 */
	float touchX;
	float touchY;

	public CropImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.highlights = new ArrayList<HighlightView>();
		this.activeHighlight = null;
	}

	public int getMotionEdge()
	{
		return super.getMotionEdge();
	}

	public void setMotionEdge(int motionEdge)
	{
		super.setMotionEdge(motionEdge);
	}

	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Highlights are only synced once a bitmap is displayed; active ones are also pulled back
        // inside the view.
        if (this.bitmapDisplayed.getBitmap() != null) {
            for (HighlightView hv : highlights) {
                hv.matrix.set(getImageMatrix());
                hv.updateViewRect();
                if (hv.active) {
                    this.fitHighlightToBounds(hv);
                }

            }
        }
        this.postInvalidate();
    }

    @Override
    protected void zoomTo(float scale, float centerX, float centerY) {
        super.zoomTo(scale, centerX, centerY);
        for (HighlightView hv : highlights) {
            // Zoom changes the whole matrix, so each highlight copies it rather than adding a
            // delta.
            hv.matrix.set(getImageMatrix());
            hv.updateViewRect();
        }
    }

	@Override
    protected void postTranslate(float deltaX, float deltaY) {
        super.postTranslate(deltaX, deltaY);
        for (int i = 0; i < highlights.size(); ++i) {
            HighlightView hv = highlights.get(i);
            // Translation applies the same delta to each highlight matrix, keeping it equal to the
            // image matrix without copying.
            hv.matrix.postTranslate(deltaX, deltaY);
            hv.updateViewRect();
        }
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        HighlightView hv;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            for (int i = 0; i < highlights.size(); i++) {
                hv = highlights.get(i);
                // The base class motion edge is set for every highlight tested, while the field
                // motionEdge changes only on a hit.
                int edge = hv.getHandleAt(event.getX(), event.getY());
                this.setMotionEdge(edge);
                // 1: no handle hit, 32: touch inside the crop box (move)
                if (edge != 1) {
                    this.motionEdge = edge;
                    this.activeHighlight = hv;
                    this.touchX = event.getX();
                    this.touchY = event.getY();
                    this.activeHighlight
                            .setModifyMode(((edge == 32))
                                    ? HighlightView.ModifyMode.Move
                                    : HighlightView.ModifyMode.Grow);
                    activeHighlight.setActive(true);
                    // Leaves the loop at the first hit, so an overlapping highlight later in the
                    // list is not chosen.
                    break;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (activeHighlight != null) {
                fitHighlightToBounds(activeHighlight);
                this.activeHighlight.setModifyMode(HighlightView.ModifyMode.None);
                activeHighlight.setActive(false);
            }
            this.activeHighlight = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if (this.activeHighlight != null) {
                this.activeHighlight.dragHandle(this.motionEdge, event.getX()
                        - this.touchX, event.getY() - this.touchY);
                touchX = event.getX();
                touchY = event.getY();
                clampToImageBounds(activeHighlight);
            }
            break;
        // Catches cancel and any action that does not match exactly, such as a second pointer
        // going down, since getAction keeps the pointer index bits; the drag ends as on release
        // but without re-centering.
        default:
            if (activeHighlight != null) {
            	fitHighlightToBounds(activeHighlight);
            	this.activeHighlight.setModifyMode(HighlightView.ModifyMode.None);
            	activeHighlight.setActive(false);
            }
            this.activeHighlight = null;
            break;
        }
        
        // Release always re-centers the image; a move re-centers only at scale 1, where the image
        // cannot be panned freely.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScale() == 1f) {
                    center(true, true);
                }
                break;
        }
        
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    private void clampToImageBounds(HighlightView hv) {
        Rect rect = hv.viewRect;
        // Positive deltaLeft/deltaTop or negative deltaX/deltaY mean the box sticks out. Example
        // with view bounds 0 to 1080: rect.left = -20 gives a shift of 20, rect.right = 1100 gives
        // -20. When both sides overflow, the left or top shift wins.
        int deltaLeft = Math.max(0, this.getLeft() - rect.left);
        int deltaX = Math.min(0, this.getRight() - rect.right);
        int deltaTop = Math.max(0, this.getTop() - rect.top);
        int deltaY = Math.min(0, this.getBottom() - rect.bottom);
        if (deltaLeft != 0) {
            deltaX = deltaLeft;
        }
        if (deltaTop != 0) {
            deltaY = deltaTop;
        }

        if (deltaX != 0 || deltaY != 0) {
            this.panBy(deltaX, deltaY);
        }
    }

    private void fitHighlightToBounds(HighlightView hv) {
        clampToImageBounds(hv);
    }

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for (int i = 0; i < this.highlights.size(); ++i)
		{
			HighlightView hv = this.highlights.get(i);
			hv.draw(canvas);
		}
	}

	public void addHighlight(HighlightView hv)
	{
		this.highlights.add(hv);
		invalidate();
	}
}
