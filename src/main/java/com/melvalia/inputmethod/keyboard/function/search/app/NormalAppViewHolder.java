/*
 * Fills an app search row with the result's name, optional download count, description and logo,
 * and registers the input and info buttons as child clicks that the presenter handles.
 */
package com.melvalia.inputmethod.keyboard.function.search.app;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseViewHolder;
import com.hitap.inputmethod.R;

public class NormalAppViewHolder extends MyBaseViewHolder<NormalAppItem> {
    public NormalAppViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.app_search_item_layout);
    }

    @Override
    public void bindPosition(int position, NormalAppItem data) {
        super.bindPosition(position, data);
        Context context = getContext();
        // Binding stops before touching any views when no context is available.
        if (context == null) {
            return;
        }

        AppSearchResult.AppItem app = data.getApp();
        ImageView logo = itemView.findViewById(R.id.logo);

        setText(R.id.title, app.name);
        // The count is hidden when absent because a recycled row would otherwise keep the previous
        // app's count visible.
        if (app.downloads != null) {
            setText(R.id.download_count,
                    context.getString(R.string.copy_and_search_app_download_count, app.downloads));
            setVisible(R.id.download_count, true);

        } else {
            setVisible(R.id.download_count, false);
        }

        setText(R.id.des, app.description);
        // A transparent logo fills the slot while loading and when the image fails.
        Glide.with(context)
                .load(app.image)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.logo_transparent)
                .error(R.drawable.logo_transparent)
                .into(logo);

        addOnClickListener(R.id.input);
        addOnClickListener(R.id.info);
    }
}
