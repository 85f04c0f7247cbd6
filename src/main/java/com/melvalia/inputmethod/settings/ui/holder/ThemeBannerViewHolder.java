/*
 * Builds a looping banner header for the theme list that scrolls on its own. getView inflates the
 * header once and sets up the XGallery; it must run before setBanners, which uses rootView and
 * gallery. setBanners pads the banner list with copies of the last two and first two entries and
 * starts on the first real banner. The page change listener waits until the gallery stops on a
 * padded copy, then jumps without animation to the matching real page. Auto-scroll moves one page
 * every 5000 ms through a handler message and pauses on touch, on detach and around each jump. The
 * banner list is static, so all instances share it.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.settings.ui.adapter.ThemeHeaderPagerAdapter;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBanner;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.view.XGallery;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeBannerViewHolder implements View.OnAttachStateChangeListener {

    private Context context;
    private ViewGroup parent;
    private LayoutInflater inflater;

    private View headerView;
    private ViewGroup rootView;
    private XGallery gallery;

    private ThemeHeaderPagerAdapter pagerAdapter;

    /**
     * Fixed sizes converted from dp to pixels once, when the class loads: a 360 dp reference
     * width, a 180 dp banner height and a 150 dp page width.
     */
    private static final int fullWidthPx = DisplayUtils.dpToPx(360f);
    private static final int bannerHeightPx = DisplayUtils.dpToPx(180f);
    private static final int pageWidthPx = DisplayUtils.dpToPx(150f);

    private static List<ThemeBanner> banners = new ArrayList<>();

    /**
     * Index of the first real banner in the padded list: 0 for a single banner, 2 once padding is
     * added.
     */
    private int firstRealPosition;

    public ThemeBannerViewHolder(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Creates the header on the first call and returns the same view afterwards.
     */
    public View getView() {
        if (headerView == null) {
            headerView = createView();
        }
        return headerView;
    }

    private View createView() {
        rootView = (ViewGroup) inflater.inflate(R.layout.theme_header_viewpager2, parent, false);
        gallery = (XGallery) rootView.findViewById(R.id.theme_viewpager);
        setupGallery();
        return rootView;
    }

    private void setupGallery() {
        // scale is about 180 dp / 150 dp = 1.2, used as the largest page scale, and the right
        // margin is about 360 dp / 1.2 = 300 dp, all in pixels.
        float scale = (float) bannerHeightPx / pageWidthPx;
        int rightMargin = (int) (fullWidthPx / scale);
        gallery.setPageLayout(rightMargin, pageWidthPx);
        gallery.setPageTransformerMaxScale(scale);
        gallery.getLayoutParams().height = bannerHeightPx;
        gallery.addPageChangeListener(pageChangeListener);
        gallery.setOnTouchListener(touchListener);
        // Attach and detach events start and stop auto-scroll, so no advance is queued while the
        // header is off the window.
        gallery.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        startAutoScroll();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        stopAutoScroll();
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * holder and handles messages there.
     */
    @SuppressLint("HandlerLeak")
    private Handler autoScrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Removing other queued copies first means at most one advance is pending after it
            // queues the next one.
            removeMessages(msg.what);
            // With one page or no adapter there is nothing to cycle, so the loop stops until
            // startAutoScroll runs again.
            if (msg.what == 1 && gallery != null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
                gallery.scrollToItem(gallery.getCurrentItem() + 1, true);
                autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
            }
        }
    };

    /**
     * Needs getView to have run first, since rootView and gallery are set only there.
     */
    public void setBanners(List<ThemeBanner> banners) {

        // Skips the rebuild when an adapter exists and the stored list equals the new one.
        if (pagerAdapter != null && this.banners.equals(banners)) {
            return;
        }
        // clearBanners resets the gallery and empties the stored list only when the gallery
        // exists; the list is then refilled in place.
        clearBanners();
        if (banners != null) {
            this.banners.addAll(banners);
        }

        if (this.banners != null && this.banners.size() > 0) {
            rootView.setVisibility(View.VISIBLE);
            firstRealPosition = 0;
            // With A, B, C: secondLast B and last C go in front, then A and B at the end, giving
            // B, C, A, B, C, A, B with the real A at index 2.
            if (this.banners.size() > 1) {
                // pad both ends with copies of the opposite end for seamless looping
                ThemeBanner first = this.banners.get(0);
                ThemeBanner second = this.banners.get(1);
                ThemeBanner last = this.banners.get(this.banners.size() - 1);
                ThemeBanner secondLast = this.banners.get(this.banners.size() - 2);
                this.banners.add(0, secondLast);
                this.banners.add(1, last);
                this.banners.add(first);
                this.banners.add(second);
                firstRealPosition = 2;
            }
            if (pagerAdapter == null) {
                pagerAdapter = new ThemeHeaderPagerAdapter(context, this.banners);
                gallery.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.setBanners(this.banners);
            }
            // Starts on the first real banner without animation, so the padded copies stay out of
            // view on both sides.
            gallery.scrollToItem(firstRealPosition, false);
            startAutoScroll();
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        private boolean pendingJump = false;
        private int jumpPosition = firstRealPosition;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // In the seven-page example, stopping on index 5 (a copy of A) targets 2, and stopping
            // on index 1 (a copy of C) targets 7 - 1 - 2 = 4, the real C.
            int totalCount = pagerAdapter.getCount();
            /*当播放到了首尾时，无缝切换至相对的首尾*/
            if (position == totalCount - 2) {
                //jump to the first real item once scrolling has stopped
                jumpPosition = firstRealPosition;
                pendingJump = true;
            } else if (position == 1) {
                //jump to the last real item once scrolling has stopped
                jumpPosition = totalCount - 1 - 2;
                pendingJump = true;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                //jump only after the gallery has stopped on a padded boundary item
                if (pendingJump) {
                    pendingJump = false;
                    // Auto-scroll is stopped across the jump and started again afterwards, so the
                    // 5000 ms delay counts from the new page.
                    stopAutoScroll();
                    gallery.scrollToItem(jumpPosition, false);
                    startAutoScroll();
                }
            }
        }

    };

    /**
     * Touch pauses auto-scroll and both release and cancel resume it, so a timed advance does not
     * fire during a drag.
     */
    private XGallery.GalleryScrollListener touchListener = new XGallery.GalleryScrollListener() {

        @Override
        public void onTouchDown() {
            stopAutoScroll();
        }

        @Override
        public void onTouchUp() {
            startAutoScroll();
        }

        @Override
        public void onTouchCancel() {
            startAutoScroll();
        }
    };

    /**
     * Clearing pending messages first means repeated calls leave a single advance queued 5000 ms
     * ahead.
     */
    public void startAutoScroll() {
        if (autoScrollHandler != null && gallery != null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
            stopAutoScroll();
            autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    public void stopAutoScroll() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(1);
        }
    }

    /**
     * Does nothing before getView, since it acts only when the gallery exists;
     * removeCallbacksAndMessages(null) drops every message queued on the handler.
     */
    public void clearBanners() {
        if (gallery != null) {
            gallery.reset();
            if (autoScrollHandler != null) {
                autoScrollHandler.removeCallbacksAndMessages(null);
            }
            if (banners != null) {
                banners.clear();
            }
        }
    }


}
