/*
 * Shows a native ad as a row in the custom font list. bindItem puts the ad into adContainer: it
 * reattaches a view already cached on the item, or requests a new one while a loading animation
 * runs. updateItem only rebinds the base data and records the item. If loading fails, the row asks
 * the RecyclerView's CustomFontAdapter to drop it, but only while the holder still has a position
 * and still shows the same item. boundItem is written by both paths so a late callback can tell
 * whether the row was recycled.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontAdapter;
import com.melvalia.inputmethod.settings.ui.bean.AdCustomFontItem2;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.hitap.inputmethod.R;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.NativeAd;
import com.daldarel.adhub.Util;

public class CustomFontAdViewHolder extends BaseStoreHolder {

    private static final String TAG = "a";

    private final ViewGroup adContainer;
    private final ViewGroup placeHolderContainer;
    private ImageView placeHolderImage;
    private ViewGroup recyclerView;
    private final ViewGroup loadingContainer;
    private final View loadingView;
    private AdCustomFontItem2 boundItem;



    public CustomFontAdViewHolder(Context mContext, ViewGroup parent) {
        super(mContext, parent, R.layout.font_ad_item_container_layout);
        // The parent is kept so failure handling can post to it and cast it to RecyclerView; it
        // must be a RecyclerView whose adapter is a CustomFontAdapter.
        recyclerView= parent;
        adContainer = (ViewGroup) findView(com.facebook.ads.R.id.ad_container);
        placeHolderContainer = (ViewGroup) findView(R.id.place_holder_container);
        bindPlaceHolder();
        loadingContainer = (ViewGroup) findView(R.id.native_ad_loading);
        // The loading overlay starts hidden and is shown only while an ad request is pending.
        loadingContainer.setVisibility(View.GONE);
        loadingView = loadingContainer.findViewById(R.id.iv_loding);
    }

    private void bindPlaceHolder() {
        placeHolderContainer.findViewById(R.id.native_ad_call_to_action);
        placeHolderImage = (ImageView) placeHolderContainer.findViewById(R.id.place_holder);
    }


    /**
     * The loading view's background must be an AnimationDrawable, or this cast fails.
     */
    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingView.getBackground()).start();
        }
    }

    /**
     * Stops the frame animation, then hides the overlay; both ad callbacks call it.
     */
    private void hideLoading() {
        if (loadingContainer != null) {
            ((AnimationDrawable) loadingView.getBackground()).stop();
            loadingContainer.setVisibility(View.GONE);
        }
    }

    public void loadAd(final int position, final AdCustomFontItem2 item) {
        // Base binding and boundItem are set before the context check, so even an early return
        // leaves the row tied to this item.
        super.bindItem(position, item);
        boundItem = item;
        if (getContext() == null) {
            return;
        }
        // A view cached by an earlier load is reattached, so scrolling back to the row does not
        // request another ad.
        if (item.adView != null) {
            Util.addAdViewToContainer(item.adView, adContainer);
        } else {
            showLoading();
            NativeAd.loadAd(getContext(), R.layout.ad_font_a, adContainer, null, new Callback() {
                @Override
                public void onAdLoaded(View adView) {
                    // Caching the loaded view on the item lets the next bind of this item reuse
                    // it.
                    item.adView = adView;
                    hideLoading();
                }

                @Override
                public void onLoadError() {
                    hideLoading();
                    // Removal is deferred through the RecyclerView's message queue instead of
                    // running inside the ad callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            /*广告loading失败通知本地适配器移除广告项*/
                            int adapterPosition = getAdapterPosition();
                            // By the time this runs the holder may be detached or rebound to
                            // another item; either case skips removal, so a different row is not
                            // dropped.
                            if (adapterPosition == RecyclerView.NO_POSITION || boundItem != item) {
                                return;
                            }
                            CustomFontAdapter adapter = (CustomFontAdapter) ((RecyclerView) recyclerView).getAdapter();
                            adapter.removeItem(adapterPosition);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

            });
        }
    }

    /**
     * Rebinds data without touching the ad container or starting a request.
     */
    public void bindFontItem(int position, final AdCustomFontItem2 item) {
        super.updateItem(position, item);
        boundItem = item;
    }

    @Override
    public void bindItem(int position, BaseStoreItem item) {
       loadAd(position, (AdCustomFontItem2) item);
    }

    @Override
    public void updateItem(int position,BaseStoreItem item) {
        bindFontItem(position, (AdCustomFontItem2) item);
    }

}
