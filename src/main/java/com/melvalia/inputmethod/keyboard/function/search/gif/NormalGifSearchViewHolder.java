/*
 * Draws one GIF result. The cell is sized to the fixed-height rendition's aspect ratio, a loading
 * indicator is shown, and Glide loads that rendition with its source data cached on disk. The
 * indicator is hidden only once the image is ready, so it stays visible if the load fails.
 */
package com.melvalia.inputmethod.keyboard.function.search.gif;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseViewHolder;
import com.melvalia.inputmethod.view.RoundCornerFrameLayout;
import com.hitap.inputmethod.R;

public class NormalGifSearchViewHolder extends MyBaseViewHolder<GifItem> {
    public NormalGifSearchViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.gif_search_item_layout);
    }

    @Override
    public void bindPosition(int position, GifItem item) {
        super.bindPosition(position, item);
        Context context = getContext();
        if (context == null) {
            return;
        }
        GifSearchResult.Gif gif = item.getGif();
        ImageView gifView = (ImageView) getView(R.id.gif);

        RoundCornerFrameLayout container = (RoundCornerFrameLayout) itemView.findViewById(R.id.container);
        // Width over height: for example, 200x100 gives 2.0. Because this is float division, a
        // zero height gives infinity or NaN rather than an exception.
        container.setAspectRatio((float) gif.images.fixed_height.width / gif.images.fixed_height.height);

        // Set on every bind because a recycled holder may still have it hidden from its previous
        // item.
        setVisible(R.id.load_indicator, true);
        Glide.with(context).load(gif.images.fixed_height.url)
                .placeholder(R.color.loading_bg)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(new GlideDrawableImageViewTarget(gifView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        setVisible(R.id.load_indicator, false);
                    }
                });
    }
}
