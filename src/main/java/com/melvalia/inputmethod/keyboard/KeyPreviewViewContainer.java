package com.melvalia.inputmethod.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Hosts a key preview that can follow the finger after it is shown. It keeps the touch point given
 * to onActive and its own top edge from show time, and moves itself relative to those.
 */
public class KeyPreviewViewContainer extends LinearLayout {
    private int activeX;
    private int activeY;
    private Controller mController;
    private PointerTracker mPointerTracker;
    private int mTop;

    public interface Controller {
        void onDismissKeyPreview(@Nullable Key paramKey, @Nullable KeyPreviewViewContainer paramKeyPreviewViewContainer);

        void onDismissKeyPreviewWithoutDelay(@Nullable Key paramKey, @Nullable KeyPreviewViewContainer paramKeyPreviewViewContainer);

        void onShowKeyPreview(@Nullable Key paramKey, @Nullable KeyPreviewViewContainer paramKeyPreviewViewContainer);
    }

    public KeyPreviewViewContainer(Context paramContext) {
        super(paramContext);
    }

    public KeyPreviewViewContainer(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public KeyPreviewViewContainer(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public PointerTracker getPointerTracker() {
        return this.mPointerTracker;
    }

    public void onActive(int paramInt1, int paramInt2) {
        this.activeX = paramInt1;
        this.activeY = paramInt2;
    }

    /**
     * State is cleared only when a controller is set. Without one, the old touch point, top and
     * tracker stay in place.
     */
    public void onDismissKeyPreview(Key paramKey, PointerTracker paramPointerTracker) {
        if (this.mController != null) {
            this.mController.onDismissKeyPreview(paramKey, this);
            this.activeY = 0;
            this.activeX = 0;
            this.mTop = 0;
            this.mPointerTracker = null;
        }
    }

    public void onDismissKeyPreviewWithoutDelay(Key paramKey, PointerTracker paramPointerTracker) {
        if (this.mController != null) {
            this.mController.onDismissKeyPreviewWithoutDelay(paramKey, this);
            this.activeY = 0;
            this.activeX = 0;
            this.mTop = 0;
            this.mPointerTracker = null;
        }
    }

    public void onShowKeyPreview(Key paramKey, PointerTracker paramPointerTracker) {
        if (this.mController != null) {
            this.mController.onShowKeyPreview(paramKey, this);
            // The tracker and the top edge are recorded only after the controller has shown the
            // preview. The top recorded here is the baseline updatePosition moves from.
            this.mPointerTracker = paramPointerTracker;
            this.mTop = getTop();
        }
    }

    public void setController(Controller paramController) {
        this.mController = paramController;
    }

    public void updatePosition(int paramInt1, int paramInt2) {
        ViewGroup.LayoutParams localLayoutParams = getLayoutParams();
        // Only margin layout params can be repositioned. With any other params the call does
        // nothing.
        if ((localLayoutParams instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) localLayoutParams;
            // The new top is the show-time top shifted by the vertical movement since onActive.
            // For example, mTop 100, activeY 400 and y 380 give 100 - 20 = 80.
            paramInt2 = this.mTop - (this.activeY - paramInt2);
            // The preview is centred on x using half the width from its layout params. For
            // example, x 200 and width 80 give a left margin of 160.
            localMarginLayoutParams.setMargins(paramInt1 - localMarginLayoutParams.width / 2, paramInt2, 0, 0);
            requestLayout();
        }
    }
}
