/*
 * Binds one sticker row in a store list. The constructor picks the RTL or LTR download stub.
 * bindItem() needs a usable context and a StickerBean; it loads logoUrl into the icon, showing a
 * position color while loading, and sets the progress text and state icon from the bean's state.
 * Unlike the font and sound rows it has no selection: a downloaded sticker simply hides the state
 * icon.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.ui.bean.NormalStickerItem;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class StickerHolder
        extends BaseStoreHolder<NormalStickerItem> {
    /**
     * Four colors, loaded once when the class is first used and shared across instances.
     */
    private static List<Drawable> placeholders = new ArrayList<>();

    static {

        loadPlaceholders();
    }

    private static void loadPlaceholders() {
        Resources res = HitapApp.initConfig().getResources();
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_1)));
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_2)));
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_3)));
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_4)));
    }

    public StickerHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.sticker_item_layout);
        setupViews();
    }

    private void setupViews() {
        boolean isRtl = DeviceUtils.isRtlLanguage();
        itemView.setSoundEffectsEnabled(false);
        // Inflated once, here; a ViewStub cannot be inflated again on rebind.
        View down = findView(R.id.ll_down);
        ((ViewStub) down).setLayoutResource(isRtl ? R.layout.sticker_item_down_ar : R.layout.sticker_item_down);
        ((ViewStub) down).inflate();

    }

    @Override
    public void bindItem(int position, NormalStickerItem data) {
        super.bindItem(position, data);
        Context context = getContext();
        if (context == null) {
            return;
        }

        StickerBean sticker = data.getStickerBean();
        if (sticker == null) {
            return;
        }
        ImageView logo = findView(R.id.sticker_icon);
        TextView name = findView(R.id.tv_name);
        ImageView imageState = findView(R.id.iv_state);
        TextView prgress = findView(R.id.tv_prgress);
        // These are defaults for a reused row, set before the state switch below.
        imageState.setVisibility(View.VISIBLE);
        prgress.setVisibility(View.GONE);
        prgress.setText("0%");

        Drawable placeholder = null;
        // Only the error image depends on stickerId: 0 gets icon_panda and any other id gets the
        // position color, while the loading placeholder is always the position color.
        if (sticker.stickerId == 0) {
            placeholder = context.getResources().getDrawable(R.drawable.icon_panda);// 先用默认表情
        } else {
            placeholder = getPlaceholder(position);
        }

        // DiskCacheStrategy.SOURCE keeps the downloaded source data in Glide's disk cache.
        Glide.with(context).load(sticker.logoUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(getPlaceholder(position)).error(placeholder).into(logo);

        switch (sticker.state) {
            case StickerBean.DOWNLOADING:
                prgress.setVisibility(View.VISIBLE);
                prgress.setText(formatProgress(sticker));
                imageState.setVisibility(View.GONE);
                break;

            case StickerBean.INQUEUE:
                prgress.setVisibility(View.VISIBLE);
                prgress.setText("...");
                imageState.setVisibility(View.GONE);
                break;

            case StickerBean.DOWNLOADED:
                // A downloaded sticker shows no state icon at all.
                imageState.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // Every other state, including unknown ones, gets the download icon.
        if (sticker.state != StickerBean.DOWNLOADED) {
            imageState.setImageResource(R.drawable.icon_down);
        }
        name.setText(sticker.showName);
    }

    private Drawable getPlaceholder(int index) {
        // Position 7 picks 7 % 4 = 3, the fourth color.
        return placeholders.get(index % placeholders.size());
    }

    private String formatProgress(StickerBean bean) {
        // Rounds to a whole percent: progress 1 of max 3 gives 33.33 + 0.5, which truncates to 33,
        // so "33%".
        return (int) (bean.progress * 100.0f / bean.max + 0.5f) + "%";
    }
}
