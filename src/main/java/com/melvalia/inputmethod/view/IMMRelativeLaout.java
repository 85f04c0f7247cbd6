/*
 * A RelativeLayout that reports height changes to one listener. A height smaller than before
 * triggers onShrink. Any other size change triggers onExpand, including a taller or equal height
 * and the first sizing from an old height of 0.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class IMMRelativeLaout extends RelativeLayout {

    public interface SizeChangeListener {
        /**
         * A no-op default, so onSizeChanged can call the listener without a null check.
         */
        SizeChangeListener EMPTY = new SizeChangeListener() {
            @Override
            public void onShrink() {

            }

            @Override
            public void onExpand() {

            }
        };

        void onShrink();

        void onExpand();
    }

    private SizeChangeListener listener = SizeChangeListener.EMPTY;

    public IMMRelativeLaout(Context context) {
        super(context);
    }

    public IMMRelativeLaout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMMRelativeLaout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in width alone keeps the height equal and so counts as an expand.
        if (oldh > h) {
            listener.onShrink();
        } else {
            listener.onExpand();
        }
    }

    public void setListener(SizeChangeListener listener) {
        // Passing null restores the no-op listener instead of storing null.
        this.listener = listener == null ? SizeChangeListener.EMPTY : listener;
    }
}
