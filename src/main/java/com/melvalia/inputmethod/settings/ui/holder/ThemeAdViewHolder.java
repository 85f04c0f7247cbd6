/*
 * Shows a native ad as a row in the theme store list. bindItem loads an ad with ad_theme_a into
 * the ad container unless the item already holds one, and runs a loading animation meanwhile. The
 * result is recorded on the item: loadFail and adView on success, loadFail on failure. On failure,
 * a task posted to the RecyclerView removes this holder's current row from its
 * StoreFragmentAdapter2, unless the holder no longer has an adapter position. No bound item is
 * kept, so that position check is the only guard.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvalia.inputmethod.settings.ui.adapter.StoreFragmentAdapter2;
import com.melvalia.inputmethod.settings.ui.bean.AdThemeItem2;
import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.hitap.inputmethod.R;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.NativeAd;
import com.daldarel.adhub.Util;

public class ThemeAdViewHolder extends BaseStoreHolder {
    private static final String TAG = "d";
    private final ViewGroup adContainer;
    private final ViewGroup placeHolderContainer;
    private ImageView placeHolderImage;
    private ViewGroup recyclerView;
    private final ViewGroup loadingContainer;
    private final View loadingView;


    public ThemeAdViewHolder(Context mContext, ViewGroup parent) {
        super(mContext, parent, R.layout.theme_nativead_item);
        // The parent ViewGroup is later cast to RecyclerView, so it must be one whose adapter is a
        // StoreFragmentAdapter2.
        recyclerView = parent;
        adContainer = (ViewGroup) findView(com.facebook.ads.R.id.ad_container);
        placeHolderContainer = (ViewGroup) findView(R.id.place_holder_container);
        bindPlaceHolder();
        loadingContainer = (ViewGroup) findView(R.id.native_ad_loading);
        // Starts INVISIBLE, so the overlay still takes layout space until hideLoading sets it
        // GONE.
        loadingContainer.setVisibility(View.INVISIBLE);
        loadingView = loadingContainer.findViewById(R.id.iv_loding);
    }

    private void bindPlaceHolder() {
        placeHolderContainer.findViewById(R.id.native_ad_call_to_action);
        placeHolderImage = (ImageView) placeHolderContainer.findViewById(R.id.place_holder);
    }


    /**
     * Casts the loading view's background to AnimationDrawable, which the layout must provide.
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

    public void loadAd(final int position, final AdThemeItem2 item) {
        // Base binding runs first, so the row shows the item's data even when no context is
        // available for the ad.
        super.bindItem(position, item);

        if (getContext() == null) {
            return;
        }
        // A view stored on the item by an earlier load is reattached instead of being requested
        // again.
        if (item.adView != null) {
            Util.addAdViewToContainer(item.adView, adContainer);
        } else {
            showLoading();
            NativeAd.loadAd(getContext(), R.layout.ad_theme_a, adContainer, null, new Callback() {
                @Override
                public void onAdLoaded(View adView) {
                    // A later success clears a failure flag left by an earlier attempt on the same
                    // item.
                    item.loadFail = false;
                    item.adView = adView;
                    hideLoading();
                }

                @Override
                public void onLoadError() {
                    hideLoading();
                    // The flag is set on the item before the deferred removal runs, so it records
                    // the failure even when removal is skipped.
                    item.loadFail = true;
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            /*广告loading失败通知本地适配器移除广告项*/
                            StoreFragmentAdapter2 adapter = (StoreFragmentAdapter2) ((RecyclerView) recyclerView).getAdapter();
                            // This removes the holder's current adapter position, not the
                            // position captured when the row was bound.
                            int currentPosition = getAdapterPosition();
                            // When the holder has left the adapter, nothing is removed.
                            if (currentPosition != RecyclerView.NO_POSITION) {
                                adapter.removeItem(currentPosition);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

            });
        }
    }

    public void bindThemeItem(int position, final AdThemeItem2 item) {


    }

    @Override
    public void bindItem(int position, BaseStoreItem item) {
        loadAd(position, (AdThemeItem2) item);
    }

    @Override
    public void updateItem(int position,BaseStoreItem item) {
        bindThemeItem(position, (AdThemeItem2) item);
    }
}
