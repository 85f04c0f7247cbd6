/*
 * Shows a native ad as a row in the custom sound list. Binding first sets the base item and
 * boundItem. It then either reattaches the item's cached ad view or starts a request with
 * ad_sound_a while a loading animation plays. A successful load caches the view on the item. A
 * failed one hides the animation and then, when the RecyclerView's message queue runs the task,
 * removes the row from the CustomSoundAdapter if the holder is still bound to the same item.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundAdapter;
import com.melvalia.inputmethod.settings.ui.bean.AdCustomSoundItem2;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.hitap.inputmethod.R;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.NativeAd;
import com.daldarel.adhub.Util;

public class CustomSoundAdViewHolder extends BaseStoreHolder {
    private static final String TAG = "b";

    private ViewGroup adContainer;
    private ViewGroup placeHolderContainer;
    private ViewGroup loadingContainer;
    private View loadingView;
    private ViewGroup recyclerView;
    private AdCustomSoundItem2 boundItem;

    public CustomSoundAdViewHolder(Context mContext, ViewGroup parent) {
        super(mContext, parent, R.layout.customsound_native_ad_item_container_layout);
        // Kept as a ViewGroup but cast to RecyclerView on failure, so the parent must be a
        // RecyclerView with a CustomSoundAdapter.
        recyclerView = parent;
        initViews(mContext);
    }

    private void initViews(Context mContext) {
        adContainer = (ViewGroup) findView(com.facebook.ads.R.id.ad_container);
        placeHolderContainer = (ViewGroup) findView(R.id.place_holder_container);
        loadingContainer = (ViewGroup) findView(R.id.native_ad_loading);
        // INVISIBLE keeps the overlay's space in the layout until the first hideLoading sets it
        // GONE.
        loadingContainer.setVisibility(View.INVISIBLE);
        loadingView = loadingContainer.findViewById(R.id.iv_loding);
    }

    /**
     * The loading view's background must be an AnimationDrawable for the cast to succeed.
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

    public void loadAd(final int position, final AdCustomSoundItem2 item) {
        super.bindItem(position, item);
        boundItem = item;
        // Without a context no request is made, but the base binding and boundItem set above still
        // apply.
        if (getContext() == null) {
            return;
        }
        if (item.adView != null) {
            // Reuses the view saved by an earlier successful load instead of requesting a new ad.
            Util.addAdViewToContainer(item.adView, adContainer);
        } else {
            showLoading();
            NativeAd.loadAd(getContext(), R.layout.ad_sound_a, adContainer, null, new Callback() {
                @Override
                public void onAdLoaded(View adView) {
                    // Stored on the item, not the holder, so the ad stays available after the
                    // holder is recycled.
                    item.adView = adView;
                    hideLoading();
                }

                @Override
                public void onLoadError() {
                    hideLoading();
                    // Posted rather than run at once, so the adapter is changed from the view's
                    // message queue and not from inside the ad callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            /*hide failed ad item when ad loading fail*/
                            int adapterPosition = getAdapterPosition();
                            // NO_POSITION means the holder is no longer in the adapter, and a
                            // different boundItem means it was rebound meanwhile; in both cases
                            // the row keeps its new state.
                            if (adapterPosition == RecyclerView.NO_POSITION || boundItem != item) {
                                return;
                            }
                            CustomSoundAdapter adapter = (CustomSoundAdapter) ((RecyclerView) recyclerView).getAdapter();
                            // notifyDataSetChanged redraws every row after the single removal.
                            adapter.removeItem(adapterPosition);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    public void bindSoundItem(int position, final AdCustomSoundItem2 item) {

    }

    @Override
    public void bindItem(int position, BaseStoreItem item) {
         loadAd(position, (AdCustomSoundItem2) item);
     }

    @Override
    public void updateItem(int position,BaseStoreItem item) {
        bindSoundItem(position, (AdCustomSoundItem2) item);
    }
}
