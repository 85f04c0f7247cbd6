/*
 * Lists installed themes in a RecyclerView. Entries whose themeType is THEME_ENTRANCE_TYPE use the
 * entrance layout (view type 2), and all others use the theme card layout (view type 1). Theme
 * cards load a preview image with Glide and then draw an overlay chosen by selectMode. Mode 0
 * marks the current theme, mode 1 marks the current theme and offers deletion on the rest except
 * system themes, and mode 2 offers sharing on skin themes. setSelectMode rebinds every row so the
 * whole list switches overlay at once.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.widget.TagImageView;
import com.melvalia.inputmethod.theme2.DefaultThemeHelper;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.melvalia.inputmethod.view.BaseViewHolder2;
import com.hitap.inputmethod.R;

import java.util.List;

public class ThemeListAdapter2 extends BaseRecyclerAdapter {

    private static final String TAG = "k";

    private int placeholderRes = R.drawable.theme_preview_image;

    /**
     * 0 shows selection, 1 shows delete and 2 shows share; any other value binds cards without
     * touching the overlay views, leaving whatever a recycled holder last showed.
     */
    private int selectMode = 0;

    public ThemeListAdapter2(Context context, List dataList) {
        super(context, dataList);
    }

    public void setSelectMode(int mode) {
        selectMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        ThemeBean bean = (ThemeBean) getItem(position);
        if (bean.themeType == ThemeBean.THEME_ENTRANCE_TYPE) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
        // Stays 0 for a view type other than 1 or 2, though getItemViewType only produces those
        // two.
        int layoutRes = 0;
        switch (viewType) {
            case 1:
                layoutRes = R.layout.setting_local_theme_list_item2;
                break;
            case 2:
                layoutRes = R.layout.setting_local_theme_list_item_diy_entrance;
                break;
        }

        return BaseViewHolder2.create(context, parent, layoutRes);
    }

    @Override
    protected void bindItem(BaseViewHolder2 holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                bindThemeItem(holder, position);
                break;
            case 2:
                bindDiyEntrance(holder, position);
                break;
        }
    }

    private void bindThemeItem(BaseViewHolder2 holder, int position) {
        TagImageView imageView = (TagImageView) holder.getView(R.id.poster);
        // Resets the poster's tag value to 0 on every bind, before the bean is read, so a recycled
        // card starts from the same state.
        imageView.setTags(0);

        ThemeBean bean = (ThemeBean) getItem(position);

        if (bean != null) {
            TextView textView = (TextView) holder.getView(R.id.theme_title);
            textView.setText(bean.showName);

            String url = bean.previewUrl;
            // System themes load a bundled preview drawable instead of a URL; every card uses the
            // same placeholder image both while loading and on failure.
            if (bean.themeType == ThemeBean.THEME_SYSTEM_TYPE) {
                Glide.with(context).load(Integer.valueOf(R.drawable.theme_preview)).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .placeholder(placeholderRes).error(placeholderRes).into(imageView);
            } else {
                // Wallpaper themes use themePath when previewUrl is empty, so a wallpaper without
                // a preview URL still shows an image from its own path.
                if (bean.themeType == ThemeBean.THEME_WALLPAPER_TYPE) {
                    url = TextUtils.isEmpty(bean.previewUrl) ? bean.themePath : bean.previewUrl;
                }

                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .placeholder(placeholderRes).error(placeholderRes).into(imageView);
            }

            // The overlay is chosen only after the image request is set up, and only for a
            // non-null bean.
            if (selectMode == 0) {
                bindSelectionState(bean, holder);
            } else if (selectMode == 1) {
                bindDeleteState(bean, holder);
            } else if (selectMode == 2) {
                bindShareState(bean, holder);
            }
        }
    }

    private void bindDiyEntrance(BaseViewHolder2 holder, int position) {
        ThemeBean bean = (ThemeBean) getItem(position);
        // Entrance rows bind no views; the bean is only logged.
        LogUtils.log(TAG, "onBindDIYEntranceViewHolder:" + bean);
    }

    private void bindShareState(ThemeBean bean, BaseViewHolder2 holder) {
        ImageView selectedIcon = (ImageView) holder.getView(R.id.selected_icon);
        View selectedForeground = holder.getView(R.id.selected_foreground);
        // Each branch sets both overlay views, because holders are reused and would otherwise keep
        // an icon from an earlier row or mode.
        if(bean.themeType == ThemeBean.THEME_SKIN_TYPE) {
            selectedIcon.setVisibility(View.VISIBLE);
            selectedIcon.setImageResource(R.drawable.theme_share);
            selectedForeground.setVisibility(View.INVISIBLE);
        } else {
            selectedIcon.setVisibility(View.INVISIBLE);
            selectedForeground.setVisibility(View.INVISIBLE);
        }
    }

    private void bindSelectionState(ThemeBean bean, BaseViewHolder2 holder) {
        ImageView selectedIcon = (ImageView) holder.getView(R.id.selected_icon);
        View selectedForeground = holder.getView(R.id.selected_foreground);
        // Only the current theme shows the selected icon and the foreground; every other card
        // hides both.
        if (DefaultThemeHelper.isCurrentTheme(bean)) {
            selectedIcon.setVisibility(View.VISIBLE);
            selectedIcon.setImageResource(R.drawable.btn_selected_theme);
            selectedForeground.setVisibility(View.VISIBLE);
        } else {
            selectedIcon.setVisibility(View.INVISIBLE);
            selectedForeground.setVisibility(View.INVISIBLE);
        }
    }

    private void bindDeleteState(ThemeBean bean, BaseViewHolder2 holder) {
        ImageView selectedIcon = (ImageView) holder.getView(R.id.selected_icon);
        View selectedForeground = holder.getView(R.id.selected_foreground);
        // The current theme keeps its selected mark in delete mode, so it is never offered for
        // deletion; system themes show no icon, and every other theme shows the delete icon
        // without the foreground.
        if (DefaultThemeHelper.isCurrentTheme(bean)) {
            selectedIcon.setVisibility(View.VISIBLE);
            selectedIcon.setImageResource(R.drawable.btn_selected_theme);
            selectedForeground.setVisibility(View.VISIBLE);
        } else if (bean.themeType == ThemeBean.THEME_SYSTEM_TYPE) {
            selectedIcon.setVisibility(View.INVISIBLE);
            selectedForeground.setVisibility(View.INVISIBLE);
        } else {
            selectedIcon.setVisibility(View.VISIBLE);
            selectedIcon.setImageResource(R.drawable.icon_del);
            selectedForeground.setVisibility(View.INVISIBLE);
        }
    }
}
