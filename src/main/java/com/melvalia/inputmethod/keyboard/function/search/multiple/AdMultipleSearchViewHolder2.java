/*
 * Shows one native ad cell in the horizontal result list. Binding reuses the AdItem's cached ad
 * view when there is one; otherwise it starts the loading animation and asks NativeAd to load an
 * ad into the container. A successful load stores the view back on the item, so binding the same
 * item again after recycling does not load a second time. A failed load removes the slot from the
 * adapter.
 */
package com.melvalia.inputmethod.keyboard.function.search.multiple;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.keyboard.function.search.MyBaseViewHolder;
import com.melvalia.inputmethod.view.RoundCornerFrameLayout;
import com.hitap.inputmethod.R;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.NativeAd;
import com.daldarel.adhub.Util;

public class AdMultipleSearchViewHolder2 extends MyBaseViewHolder<AdItem> {

    private static final String TAG = "AdMultipleSearchViewHolder2";

    private ViewGroup adContainer;
    private ViewGroup loadingContainer;
    private ViewGroup parent;
    private View loadingView;
    /**
     * Item most recently bound to this holder; the async error callback compares against it to
     * tell that the holder has been recycled for another item.
     */
    private AdItem boundItem;

    public AdMultipleSearchViewHolder2(Context context, ViewGroup parent) {
        super(context, parent, R.layout.search_multiple_native_ad_item_container_layout);

        this.parent = parent;
        initViews();
    }

    private void initViews() {
        // The container ID is taken from the com.facebook.ads.R class rather than the app's own R.
        adContainer = (ViewGroup) itemView.findViewById(com.facebook.ads.R.id.ad_container);
        loadingContainer = (ViewGroup) itemView.findViewById(R.id.native_ad_loading);
        loadingView = loadingContainer.findViewById(R.id.iv_loding);

        ((RoundCornerFrameLayout) itemView).setAspectRatio(1.5f);
    }

    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            // The loading view's background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable frameAnimation = (AnimationDrawable) (loadingView.getBackground());
            frameAnimation.start();
        }
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            AnimationDrawable frameAnimation = (AnimationDrawable) (loadingView.getBackground());
            frameAnimation.stop();
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindPosition(final int position, final AdItem item) {
        super.bindPosition(position, item);
        // Set before the context check, so the staleness test in the error callback always sees
        // the latest item.
        boundItem = item;

        if (getContext() == null) {
            return;
        }

        if (item.adView != null) {
            // The ad was already loaded for this item: reattach it and skip both the spinner and a
            // new request.
            Util.addAdViewToContainer(item.adView, adContainer);
            return;
        }

        showLoading();

        NativeAd.loadAd(getContext(), R.layout.ad_multiple_search_a, adContainer, null, new Callback() {
            @Override
            public void onLoadError() {
                hideLoading();

                // Drop the ad slot from the list when no ad could be loaded.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        int adapterPosition = getAdapterPosition();
                        // Skip when the holder is detached or now shows a different item, for
                        // example because it was recycled while the ad was loading, so the wrong
                        // row is not removed.
                        if (adapterPosition == RecyclerView.NO_POSITION || boundItem != item) {
                            return;
                        }
                        // Assumes parent is the RecyclerView and its adapter is a
                        // MultipleSearchAdapter2; the removal is posted so it runs from the
                        // parent's message queue instead of inside the ad callback.
                        MultipleSearchAdapter2 adapter = (MultipleSearchAdapter2) ((RecyclerView) parent).getAdapter();
                        adapter.remove(adapterPosition);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onAdLoaded(View nativeAdView) {
                // Caching the view lets later binds of this item skip loading.
                item.adView = nativeAdView;
                hideLoading();
            }
        });
    }
}
