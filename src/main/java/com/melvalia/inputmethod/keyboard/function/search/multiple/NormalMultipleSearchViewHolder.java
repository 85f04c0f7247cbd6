/*
 * Binds one web-search result into a rounded cell with a 1.5 aspect ratio: title, source and
 * description text, plus an optional image loaded with Glide. Its info and input children are
 * registered for child clicks, which MultipleSearchPresenter handles.
 */
package com.melvalia.inputmethod.keyboard.function.search.multiple;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseViewHolder;
import com.melvalia.inputmethod.view.RoundCornerFrameLayout;
import com.hitap.inputmethod.R;

public class NormalMultipleSearchViewHolder extends MyBaseViewHolder<SearchResultItem> {

    public NormalMultipleSearchViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.multiple_search_item_layout);

        ((RoundCornerFrameLayout) itemView).setAspectRatio(1.5f);
    }

    @Override
    public void bindPosition(int position, SearchResultItem item) {
        super.bindPosition(position, item);


        Context context = getContext();
        // Without a context, nothing is bound.
        if (context == null) {
            return;
        }

        SearchResponse.SearchItem searchItem = item.getSearchItem();

        final ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        setText(R.id.title, searchItem.title);
        setText(R.id.from, searchItem.source);
        setText(R.id.des, searchItem.description);

        // Visibility is set on both branches because a recycled holder may still carry the
        // previous result's state.
        if (TextUtils.isEmpty(searchItem.imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            // Uses full disk caching and center cropping; a failed load hides the image instead of
            // leaving an empty slot.
            Glide.with(context).load(searchItem.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    imageView.setVisibility(View.GONE);
                }

            });
        }

        // Registers these children with the adapter's child-click listener.
        addOnClickListener(R.id.info);
        addOnClickListener(R.id.input);
    }
}
