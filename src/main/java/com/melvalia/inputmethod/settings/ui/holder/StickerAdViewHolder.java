/*
 * Places a native ad in a row of the sticker store list. bindItem starts a load with ad_sticker_a
 * unless the item already carries an ad view, showing a loading animation until the request ends.
 * updateItem refreshes the base data and the tracked item without loading. If loading fails, the
 * row is removed from the RecyclerView's StoreRecyclerAdapter when the view's queue runs the task,
 * provided the holder still has a position and still shows the item that failed.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.settings.ui.adapter.StoreRecyclerAdapter;
import com.melvalia.inputmethod.settings.ui.bean.AdStickerItem2;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.hitap.inputmethod.R;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.NativeAd;
import com.daldarel.adhub.Util;

public class StickerAdViewHolder extends BaseStoreHolder {

    private static final String TAG = "c";

    private final ViewGroup adContainer;
    private final ViewGroup loadingContainer;
    private final View loadingView;
    private ViewGroup recyclerView;
    private AdStickerItem2 boundItem;


    public StickerAdViewHolder(Context mContext, ViewGroup parent) {
        super(mContext, parent, R.layout.sticker_ad_item_container_layout);
        // Stored for posting the failure task and for reaching the adapter; the parent must be a
        // RecyclerView backed by a StoreRecyclerAdapter.
        this.recyclerView = parent;
        adContainer = (ViewGroup) findView(com.facebook.ads.R.id.ad_container);
        loadingContainer = (ViewGroup) findView(R.id.native_ad_loading);
        // Hidden until a request is in flight.
        loadingContainer.setVisibility(View.GONE);
        loadingView = loadingContainer.findViewById(R.id.iv_loding);
    }

    /**
     * Requires the spinner's background to be an AnimationDrawable.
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

    public void loadAd(final int position, final AdStickerItem2 item) {
        // Binding and tracking happen before the context check, so a null context still leaves the
        // row on this item.
        super.bindItem(position, item);
        boundItem = item;
         if (getContext() == null) {
            return;
        }
        // An item that already holds an ad view is attached straight away with no new request.
        if (item.adView != null) {
            Util.addAdViewToContainer(item.adView, adContainer);
        } else {
            showLoading();
            NativeAd.loadAd(getContext(), R.layout.ad_sticker_a, adContainer, null, new Callback() {
                @Override
                public void onAdLoaded(View adView) {
                    // On success the loading overlay is stopped and hidden.
                    hideLoading();
                }

                @Override
                public void onLoadError() {
                    hideLoading();
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            /*hide failed ad item when loading fail,and update data list*/
                            int adapterPosition = getAdapterPosition();
                            // Skips removal when the holder has left the adapter or now shows
                            // another item, so a late failure cannot remove an unrelated row.
                            if (adapterPosition == RecyclerView.NO_POSITION || boundItem != item) {
                                return;
                            }
                            StoreRecyclerAdapter adapter = (StoreRecyclerAdapter)((RecyclerView) recyclerView).getAdapter();
                            adapter.removeItem(adapterPosition);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

            });
        }
    }

    /**
     * Rebinds data only: no ad request and no change to the ad container.
     */
    public void bindStickerItem(int position, final AdStickerItem2 item) {
        super.updateItem(position, item);
        boundItem = item;
    }

    @Override
    public void bindItem(int position, BaseStoreItem item) {
       loadAd(position, (AdStickerItem2) item);
    }

    @Override
    public void updateItem(int position,BaseStoreItem item) {
        bindStickerItem(position, (AdStickerItem2) item);
    }
}
