package com.melvalia.inputmethod.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The store's banner carousel: a ViewPager that shows its neighbour pages beside the current
 * one, scaled down by CenterScalePageTransformer.
 */
public class XGallery extends ViewPager {

    public XGallery(Context context) {
        this(context, null);
    }

    public XGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        setClipToPadding(false);
        setOffscreenPageLimit(3);
    }

    /** Pages are pageWidth wide; the rest of the row, rightMargin, shows the neighbours. */
    public void setPageLayout(int rightMargin, int pageWidth) {
        int side = Math.max(0, rightMargin - pageWidth) / 2;
        setPadding(side, 0, side, 0);
        setPageMargin(0);
    }

    public void setPageTransformerMaxScale(float scale) {
        CenterScalePageTransformer.setScale(scale);
        setPageTransformer(false, new CenterScalePageTransformer());
    }

    public void addPageChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    public void scrollToItem(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    /** Back to the first page. */
    public void reset() {
        if (getAdapter() != null) {
            setCurrentItem(0, false);
        }
    }

    /** Reports the gallery's touches (down, up, cancel); it never consumes them. */
    public abstract static class GalleryScrollListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown();
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onTouchCancel();
                    break;
                default:
                    break;
            }
            return false;
        }

        public abstract void onTouchDown();

        public abstract void onTouchUp();

        public abstract void onTouchCancel();
    }
}
