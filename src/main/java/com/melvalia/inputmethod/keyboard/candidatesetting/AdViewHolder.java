/*
 * Binds the ad rows of the settings grid. A row either reuses the ad view already cached on its
 * AdStoreItem or shows a looping loading animation while NativeAd loads an ad into the container.
 * On success the loaded view is stored on the item for later binds. On failure the item is removed
 * from the adapter in a posted runnable. Size and text style live in static fields shared by every
 * holder; CandidateSettingAdapter must set them before a holder is built, because setupViews reads
 * the size when the holder is constructed.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.hitap.inputmethod.R;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.NativeAd;
import com.daldarel.adhub.Util;

public class AdViewHolder extends StoreItemViewHolder<AdStoreItem> {
    private static final String TAG = "b";
    /**
     * Shared by all instances and read only in setupViews, so a new value affects only holders
     * constructed after it is set.
     */
    private static int adWidth;
    private static int adHeight;
    private static int textSize;
    private static int textColor;
    private ViewGroup adContainer;
    private ViewGroup loadingContainer;
    private ViewGroup parentView;
    private View loadingIcon;

    public static void setItemSize(int itemWidth, int itemHeight) {
        adWidth = itemWidth;
        adHeight = itemHeight;
    }

    public static void setTextSize(int textSize) {
        AdViewHolder.textSize = textSize;
    }

    public static void setTextColor(int textColor) {
        AdViewHolder.textColor = textColor;
    }

    /**
     * parentView is kept so that the load-failure callback can reach the list's adapter later.
     */
    public AdViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView, R.layout.keybaoard_ad_setting_item_layout);
        this.parentView = parentView;
        setupViews(context);
    }

    private void setupViews(Context context) {
        View itemView = getItemView();
        // Replaces the inflated size with the shared ad size, so ad cells match the setting cells.
        // With a size of 0, which is the value until setItemSize is called, the cell collapses.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = adWidth;
        params.height = adHeight;
        itemView.setSoundEffectsEnabled(false);
        adContainer = (ViewGroup) findView(com.facebook.ads.R.id.ad_container);
        loadingContainer = (ViewGroup) findView(R.id.native_ad_loading);
        // The icon's background must be an AnimationDrawable, because showLoading and hideLoading
        // cast it without checking.
        loadingIcon = loadingContainer.findViewById(R.id.iv_loding);
    }

    /**
     * Makes the loading overlay visible and starts its frame animation; hideLoading reverses both
     * steps.
     */
    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            AnimationDrawable background = (AnimationDrawable) loadingIcon.getBackground();
            background.start();
        }
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            AnimationDrawable background = (AnimationDrawable) loadingIcon.getBackground();
            background.stop();
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(final int position, final AdStoreItem item) {
        super.bind(position, item);

        // With no context, no ad is placed and no load is started.
        if (getContext() == null) {
            return;
        }

        // A view cached from an earlier successful load is reattached, so rebinding a recycled row
        // does not load the ad again.
        if (item.adView != null) {
            Util.addAdViewToContainer(item.adView, adContainer);
        } else {
            showLoading();
            // Loads into adContainer using the keyboard ad layout; exactly one of the two
            // callbacks below ends the loading animation.
            NativeAd.loadAd(getContext(), R.layout.ad_setting_keyboard_a, adContainer, null, new Callback() {
                @Override
                public void onLoadError() {
                    hideLoading();
                    // 加载失败 从adapter中移除 不显示ad
                    parentView.post(new Runnable() {
                        @Override
                        public void run() {
                            // parentView must be an AbsListView backed by CandidateSettingAdapter.
                            // The removal is posted so the list changes outside the current bind
                            // pass. Each bind of the row while it loads starts a load of its own,
                            // so only the first failure removes the entry.
                            CandidateSettingAdapter adapter = (CandidateSettingAdapter) ((AbsListView) parentView).getAdapter();
                            // Skips the removal if the list has shrunk or the slot now holds
                            // another item. For example, with position 4 and 4 entries left, 4 <=
                            // 4 returns early.
                            if (adapter.getCount() <= position || adapter.getItem(position) != item) return;
                            adapter.removeItem(position);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }

                @Override
                public void onAdLoaded(View adView) {
                    hideLoading();
                    // Caching the view sends every later bind of this item down the reuse branch
                    // instead of starting a new load.
                    item.adView = adView;
                }
            });
        }
    }
}
