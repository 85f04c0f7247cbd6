/*
 * Binds LanguageItem rows in the language list and marks the row whose code equals the selected
 * language. The last position always becomes a fixed entry with a "more" icon and a settings
 * label. The row layout is chosen once in the constructor from the device's text direction. Each
 * inflated row's height is set from the bar height.
 */
package com.melvalia.inputmethod.keyboard.old;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.hitap.inputmethod.R;

import java.util.List;

public class LanguageListAdapter extends BaseListAdapter<LanguageItem> {
    private int layoutId;

    public LanguageListAdapter(Context context, List<LanguageItem> items) {
        super(context, items);
        this.layoutId = R.layout.select_lan_item;
        // Right-to-left devices use a separate row layout. This is decided only at construction,
        // so a direction change needs a new adapter.
        if (DeviceUtils.isRtlLanguage()) {
            layoutId = R.layout.select_lan_item_ar;
        }
    }

    private String selectedLanguage;

    @Override
    public ListItemHolder onCreateViewHolder(int i, ViewGroup viewGroup, int itemViewType) {
        ListItemHolder itemHolder = ListItemHolder.inflate2(mContext, viewGroup, layoutId, i);
        View itemView = itemHolder.getItemView();
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Changes the inflated row's params in place. For example, a bar height of 150 px gives
        // 100 px rows, and integer division truncates.
        params.height = KeyboardLayout.getInstance().getBarHeight() * 2 / 3;
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder itemHolder, int i) {
        TextView tv = (TextView) itemHolder.findView(R.id.tv);
        ImageView imageView = (ImageView) itemHolder.findView(R.id.iv);
        LanguageItem info = getItem(i);
        // A null entry leaves the recycled row with whatever it showed before.
        if (info == null)
            return;
        //最后的"more"
        if (i == getCount() - 1) {
            tv.setText(R.string.candidate_setting_lan);
            imageView.setImageResource(R.drawable.select_lan_more);
        } else {
            imageView.setImageResource(R.drawable.select_lan_selector);
            String code = info.abbreviation;
            // Matching is by code equality. While selectedLanguage is null, no row is marked.
            if (code.equals(selectedLanguage)) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
            String name = info.showName;
            tv.setText(name);
        }
    }

    /**
     * Takes effect on the next bind only; callers must call notifyDataSetChanged to redraw rows
     * already on screen.
     */
    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int pos = (int) v.getTag(R.id.position_key);
                listener.onItemClick(v, pos);
            }
        }
    };

    /**
     * Receives the clicked row view and its position in the list.
     */
    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private ItemClickCallback listener;
}
