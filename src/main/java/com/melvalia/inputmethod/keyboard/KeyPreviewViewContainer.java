/*
 * A LinearLayout that passes key-preview show and dismiss requests to a pluggable Controller and
 * can then follow the finger by rewriting its own top and left margins. onShowKeyPreview stores
 * the tracker and the view's current top, onActive stores the touch point, and updatePosition
 * moves the view by how far the pointer has travelled since onActive. Both dismiss calls clear
 * this state. If no controller is set, show and dismiss do nothing, and no state changes either.
 */
package com.melvalia.inputmethod.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class KeyPreviewViewContainer extends LinearLayout {
    /**
     * Touch point set by onActive. activeY is the reference that updatePosition measures vertical
     * movement from, and both values go back to 0 on dismiss.
     */
    private int activeX;
    private int activeY;
    private Controller mController;
    private PointerTracker mPointerTracker;
    /**
     * The view's top as read by getTop() at the moment the preview was shown. It is the base that
     * updatePosition offsets from.
     */
    private int mTop;

    public interface Controller {
        void onDismissKeyPreview(@Nullable Key key, @Nullable KeyPreviewViewContainer container);

        void onDismissKeyPreviewWithoutDelay(@Nullable Key key, @Nullable KeyPreviewViewContainer container);

        void onShowKeyPreview(@Nullable Key key, @Nullable KeyPreviewViewContainer container);
    }

    public KeyPreviewViewContainer(Context context) {
        super(context);
    }

    public KeyPreviewViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyPreviewViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PointerTracker getPointerTracker() {
        return this.mPointerTracker;
    }

    public void onActive(int x, int y) {
        this.activeX = x;
        this.activeY = y;
    }

    /**
     * State is cleared only after the controller call, and only when a controller is present.
     */
    public void onDismissKeyPreview(Key key, PointerTracker tracker) {
        if (this.mController != null) {
            this.mController.onDismissKeyPreview(key, this);
            this.activeY = 0;
            this.activeX = 0;
            this.mTop = 0;
            this.mPointerTracker = null;
        }
    }

    public void onDismissKeyPreviewWithoutDelay(Key key, PointerTracker tracker) {
        if (this.mController != null) {
            this.mController.onDismissKeyPreviewWithoutDelay(key, this);
            this.activeY = 0;
            this.activeX = 0;
            this.mTop = 0;
            this.mPointerTracker = null;
        }
    }

    public void onShowKeyPreview(Key key, PointerTracker tracker) {
        if (this.mController != null) {
            this.mController.onShowKeyPreview(key, this);
            // The tracker and top are stored after the controller has handled the show.
            this.mPointerTracker = tracker;
            this.mTop = getTop();
        }
    }

    public void setController(Controller controller) {
        this.mController = controller;
    }

    public void updatePosition(int x, int y) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // With layout params that are not margin params, the call changes nothing and requests no
        // layout.
        if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Shifts the stored top by the pointer's movement. For example, mTop=400, activeY=1000
            // and y=950 give 400-(1000-950)=350, so the view rises 50 px as the finger rises 50
            // px.
            y = this.mTop - (this.activeY - y);
            // Centres the view horizontally on x, so x=300 with width 120 gives a left margin of
            // 240. The right and bottom margins are set to 0.
            marginParams.setMargins(x - marginParams.width / 2, y, 0, 0);
            requestLayout();
        }
    }
}
