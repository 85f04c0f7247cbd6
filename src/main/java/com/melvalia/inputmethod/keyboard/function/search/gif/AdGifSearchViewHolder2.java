/*
 * Binds an ad slot in the GIF results list. If the item already carries an ad view, that view goes
 * straight into the container; otherwise a loading animation runs while a native ad is requested.
 * A successful load hides the animation and stores the view on the item, so a rebind after
 * recycling reuses it instead of loading again. A failed load hides the animation and, on a later
 * turn of the message loop, removes the slot from the adapter, but only if this holder still shows
 * the same item and has a valid position.
 */
package com.melvalia.inputmethod.keyboard.function.search.gif;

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

public class AdGifSearchViewHolder2 extends MyBaseViewHolder<AdGifItem> {
    private static final String TAG = "AdGifSearchViewHolder2";

    private ViewGroup adContainer;
    private View loadingView;
    private ViewGroup loadingContainer;

    private ViewGroup parent;

    /**
     * Item from the latest bind; the failure callback compares against it to detect that the
     * holder was recycled to another item while the ad was loading.
     */
    private AdGifItem boundItem;

    public AdGifSearchViewHolder2(Context context, ViewGroup parent) {
        super(context, parent, R.layout.search_gif_native_ad_item_container_layout);
        this.parent = parent;
        initViews();
    }

    private void initViews() {
        adContainer = (ViewGroup) itemView.findViewById(com.facebook.ads.R.id.ad_container);
        loadingContainer = (ViewGroup) itemView.findViewById(R.id.native_ad_loading);
        loadingView = loadingContainer.findViewById(R.id.iv_loding);
        // The root view must be a RoundCornerFrameLayout for this cast, and a ratio of 1 makes the
        // ad cell square.
        RoundCornerFrameLayout container = (RoundCornerFrameLayout) itemView;
        container.setAspectRatio(1f);
    }

    /**
     * Starting and stopping the animation both require the loading view's background to be an
     * AnimationDrawable, or the cast throws.
     */
    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingView.getBackground()).start();
        }
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            ((AnimationDrawable) loadingView.getBackground()).stop();
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindPosition(final int position, final AdGifItem item) {
        super.bindPosition(position, item);
        boundItem = item;
        if (getContext() == null) {
            return;
        }
        final View adView = item.adView;
        if (adView != null) {
            Util.addAdViewToContainer(adView, adContainer);
        } else {
            showLoading();
            NativeAd.loadAd(getContext(), R.layout.ad_gif_search_a, adContainer, null,
                    new Callback() {
                        @Override
                        public void onLoadError() {
                            hideLoading();
                            // Drop the ad slot from the list once the ad could not be loaded
                            parent.post(new Runnable() {
                                @Override
                                public void run() {
                                    int adapterPosition = getAdapterPosition();
                                    // A stale callback, from a holder now showing another item or
                                    // no longer in the adapter, must not remove anything.
                                    if (boundItem != item || adapterPosition == RecyclerView.NO_POSITION) {
                                        return;
                                    }
                                    // The position is read inside the posted task, so a slot that
                                    // moved in the meantime is removed at its current index; this
                                    // assumes the parent given at construction is the RecyclerView
                                    // backed by GifSearchAdapter2.
                                    RecyclerView recyclerView = (RecyclerView) parent;
                                    ((GifSearchAdapter2) recyclerView.getAdapter()).remove(adapterPosition);
                                }
                            });
                        }

                        @Override
                        public void onAdLoaded(View view) {
                            hideLoading();
                            // Storing the view lets the next bind of this item take the direct add
                            // path above instead of sending a new request.
                            item.adView = view;
                        }
                    });
        }
    }
}
