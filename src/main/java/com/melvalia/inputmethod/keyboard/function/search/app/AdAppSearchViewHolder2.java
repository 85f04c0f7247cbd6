/*
 * Shows a native ad inside an app search result row. Binding reuses the ad view cached on the
 * bound AdAppItem, or else shows an animated loading indicator and starts an asynchronous load
 * whose callbacks run later. The holder can be recycled before a load finishes, so boundData
 * records the item now shown and each callback compares it with the item the load was started for.
 * A loaded view is cached on its item either way, and a failed load removes the ad row from the
 * adapter.
 */
package com.melvalia.inputmethod.keyboard.function.search.app;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.keyboard.function.search.MyBaseViewHolder;
import com.hitap.inputmethod.R;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.NativeAd;
import com.daldarel.adhub.Util;

public class AdAppSearchViewHolder2 extends MyBaseViewHolder<AdAppItem> {
    private static final String TAG = "AdAppSearchViewHolder2";

    private View loadingIcon;
    private ViewGroup loadingContainer;
    private ViewGroup adContainer;

    /**
     * The parent passed to the constructor; removal after a failed load casts it to a RecyclerView
     * whose adapter is an AppSearchAdapter2.
     */
    private ViewGroup recyclerView;

    /**
     * Item most recently bound; the load callbacks use it to detect that the holder has moved on
     * to another item.
     */
    private AdAppItem boundData;

    public  AdAppSearchViewHolder2(Context context, ViewGroup parent) {
        super(context, parent, R.layout.search_app_native_ad_item_container_layout);
        this.recyclerView = parent;

        bindViews();
    }

    private void bindViews() {
        adContainer = itemView.findViewById(com.facebook.ads.R.id.ad_container);
        loadingContainer = itemView.findViewById(R.id.native_ad_loading);

        loadingIcon = loadingContainer.findViewById(R.id.iv_loding);
    }

    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            // The loading icon's background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getBackground();
            animationDrawable.start();
        }
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getBackground();
            animationDrawable.stop();
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindPosition(int position, AdAppItem data) {
        super.bindPosition(position, data);
        boundData = data;

        Context context = getContext();
        if (context == null) {
            return;
        }

        // A cached ad view is reattached directly, with no loading indicator and no new request.
        if (data.adView != null) {
            Util.addAdViewToContainer(data.adView, adContainer);

        } else {
            showLoading();

            NativeAd.loadAd(getContext(), R.layout.ad_app_search_a,
                    adContainer, null, new Callback() {
                        @Override
                        public void onLoadError() {
                            // Ignore a failure for an item this holder no longer shows.
                            if (boundData != data) {
                                return;
                            }
                            hideLoading();

                            // drop the ad slot from the list once loading failed
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Removal is posted so the adapter is not changed while the
                                    // list may be binding or laying out; the check is repeated
                                    // here because the holder may have been rebound or detached
                                    // before the task runs, and NO_POSITION covers the detached
                                    // case.
                                    int adapterPosition = getAdapterPosition();
                                    if (boundData != data || adapterPosition == RecyclerView.NO_POSITION) {
                                        return;
                                    }
                                    AppSearchAdapter2 adapter = (AppSearchAdapter2) ((RecyclerView) recyclerView).getAdapter();
                                    adapter.remove(adapterPosition);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onAdLoaded(View view) {
                            // Cached before the check so the ad is reused the next time this item
                            // is bound, even by another holder.
                            data.adView = view;

                            if (boundData != data) {
                                // Recycled to another item: if the load attached the view to this
                                // shared container, take it out and show the current item's cached
                                // ad instead, when it has one.
                                if (view.getParent() == adContainer) {
                                    adContainer.removeView(view);
                                    if (boundData != null && boundData.adView != null) {
                                        Util.addAdViewToContainer(boundData.adView, adContainer);
                                    }
                                }
                                return;
                            }
                            hideLoading();
                        }
                    });
        }
    }
}
