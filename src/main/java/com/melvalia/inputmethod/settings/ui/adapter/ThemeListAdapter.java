/*
 * Shows a list of themes, each with a round preview image and a checkbox. Only the row at
 * selectedPosition is checked. The starting value -1 leaves every row unchecked until
 * setSelectedPosition sets a row and triggers a rebind. System themes show a bundled drawable.
 * Other themes decode a bitmap from a file path and fall back to that same drawable when decoding
 * gives null or throws.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.hitap.inputmethod.R;

import java.util.List;

public class ThemeListAdapter extends BaseListAdapter<ThemeBean> {


    private int selectedPosition = -1;

    public ThemeListAdapter(Context context, List<ThemeBean> list) {
        super(context, list);
    }

    /**
     * Rebinds the whole list so the old row is unchecked and the new row is checked.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    @Override
    public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {

        return ListItemHolder.inflate2(mContext, parent, R.layout.choose_theme_item, position);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {

        ImageView roundview = (ImageView) holder.findView(R.id.round_view);
        CheckBox choosetheme = (CheckBox) holder.findView(R.id.cb);

        ThemeBean themeBean = getItem(position);

        // If getItem returns null, the row is left as it is: neither the image nor the checkbox is
        // set.
        if (null != themeBean) {
            if (themeBean.themeType == ThemeBean.THEME_SYSTEM_TYPE) {
                roundview.setImageResource(R.drawable.theme_preview);
            } else if (themeBean.themeType == ThemeBean.THEME_WALLPAPER_TYPE) {
                // Wallpaper themes decode their image from themePath.
                String themePath = themeBean.themePath;

                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(themePath);
                    if (bitmap != null) {
                        roundview.setImageBitmap(bitmap);
                    } else {
                        roundview.setImageResource(R.drawable.theme_preview);
                    }
                } catch (Exception e) {
                    roundview.setImageResource(R.drawable.theme_preview);
                }

            } else {
                try {
                    // Other non-system themes pass previewUrl to decodeFile, so here it must be a
                    // local file path.
                    Bitmap bitmap = BitmapFactory.decodeFile(themeBean.previewUrl);
                    if (bitmap != null) {
                        roundview.setImageBitmap(bitmap);
                    } else {
                        roundview.setImageResource(R.drawable.theme_preview);
                    }
                } catch (Exception e) {
                    roundview.setImageResource(R.drawable.theme_preview);
                }

            }

            // Sets the checkbox both ways, so every row except the selected one is explicitly
            // unchecked.
            if (selectedPosition == position) {
                choosetheme.setChecked(true);
            } else {
                choosetheme.setChecked(false);
            }

        }

    }


}
