/*
 * Shows an ad as one entry of the video search list, kept at an aspect ratio of 1.5. On bind it
 * reuses the ad view cached in the AdVideoItem, or shows a looping loading animation and asks
 * NativeAd to load one into adContainer. A loaded view is cached on the item, and a failed load
 * removes the item from the list.
 */
package com.melvalia.inputmethod.keyboard.function.search.video;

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

/**
 * Ad in video search
 */

public class AdVideoSearchHolder2 extends MyBaseViewHolder<AdVideoItem> {
    private static final String TAG = "AdVideoSearchHolder2";
    private ViewGroup adContainer;
    private ViewGroup loadingContainer;
    private View loadingView;
    private ViewGroup parent;
    /**
     * Item this holder currently shows; callbacks compare it with their own item to tell whether
     * the holder has since been rebound.
     */
    private AdVideoItem boundItem;

    public AdVideoSearchHolder2(Context context, ViewGroup parent) {
        super(context, parent, R.layout.search_video_native_ad_item_container_layout);
        this.parent = parent;
        findViews();
    }

    private void findViews() {
        adContainer = (ViewGroup) itemView.findViewById(R.id.ad_container);
        loadingContainer = (ViewGroup) itemView.findViewById(R.id.native_ad_loading);
        loadingView = loadingContainer.findViewById(R.id.iv_loding);
        ((RoundCornerFrameLayout)itemView).setAspectRatio(1.5f);
    }

    @Override
    public void bindPosition(int position, final AdVideoItem item) {
        super.bindPosition(position, item);
        boundItem = item;
        if (getContext()==null) {
            return;
        }
        // A cached view is put straight into the container with no new load and no loading
        // animation.
        if (item.adView!=null) {
            Util.addAdViewToContainer(item.adView, adContainer);
            return;
        }
        showLoading();
        NativeAd.loadAd(getContext(), R.layout.ad_video_search_a, adContainer, null, new Callback() {
            @Override
            public void onLoadError() {
                hideLoading();
                // Removal runs later on the parent's message queue, by which time the holder may
                // be detached or bound to another item; it then does nothing. The parent is cast
                // to RecyclerView and its adapter to VideoSearchAdapter2.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION || boundItem != item) {
                            return;
                        }
                        VideoSearchAdapter2 adapter = (VideoSearchAdapter2) ((RecyclerView)parent).getAdapter();
                        adapter.remove(adapterPosition);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onAdLoaded(View ad) {
                hideLoading();
                // Caches the view so a later bind of the same item takes the early return above.
                item.adView = ad;
            }
        });
    }

    /**
     * The loading view's background is expected to be an AnimationDrawable, started here and
     * stopped in hideLoading.
     */
    private void showLoading() {
        if (loadingContainer!=null) {
            loadingContainer.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingView.getBackground()).start();
        }
    }

    private void hideLoading() {
        if (loadingContainer!=null) {
            ((AnimationDrawable) loadingView.getBackground()).stop();
            loadingContainer.setVisibility(View.GONE);
        }
    }
}
