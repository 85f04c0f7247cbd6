/*
 * Fills list rows for the local sound screen from CustomSoundBean items. It loads each preview
 * image with Glide and sets a state icon that depends on the download state, isUsed and the mode.
 * Each row's content view carries its position as a tag and has this adapter as its click
 * listener. onClick reads the tag back and forwards it to the ItemClickListener. While images
 * load, each row shows one of four placeholder colours chosen by position. The RTL flag is read
 * once in the constructor and picks the layout for the download stub.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customsound;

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
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSoundListAdapter extends BaseListAdapter<CustomSoundBean> implements View.OnClickListener {
    private static final int itemWidth = (int) (DisplayUtils.getScreenWidth() / 2.05f + 0.5f);
    private static final int itemHeight = KeyboardLayout.getInstance().scaleWidth(366);

    private int mode;
    private Drawable iconDrawable;
    private Drawable placeholderDrawable;
    private Resources resources;
    private boolean isRtl;
    /**
     * initColors fills this with four colours in the constructor, and pickColor relies on it not
     * being empty.
     */
    private List<Drawable> placeholderColors = new ArrayList<>();

    public CustomSoundListAdapter(Context context, List<CustomSoundBean> dataList) {
        super(context, dataList);
        resources = context.getResources();
        // The value is stored once in a field and not read again, so rows created later use the
        // language direction from when the adapter was built.
        isRtl = DeviceUtils.isRtlLanguage();
        initColors();
        iconDrawable = resources.getDrawable(R.drawable.icon_sound);
        // This is passed to Glide as the error image when previewUrl fails to load.
        placeholderDrawable = resources.getDrawable(R.drawable.icon_sound);
    }

    private void initColors() {
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_1)));
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_2)));
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_3)));
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_4)));
    }

    /**
     * The position wraps around the four colours, so position 5 gets index 1, the second colour,
     * and neighbouring rows differ.
     */
    private Drawable pickColor(int pos) {
        return placeholderColors.get(pos % placeholderColors.size());
    }

    @Override
    public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {
        ListItemHolder root = ListItemHolder.inflate2(mContext, parent, R.layout.local_custom_sound_item, position);
        // Touch sound effects are switched off on both the row and its content view.
        root.getItemView().setSoundEffectsEnabled(false);
        root.findView(R.id.rl_content).setSoundEffectsEnabled(false);
        ViewStub downStub = (ViewStub) root.findView(R.id.ll_down);
        // A ViewStub needs its layout resource set before inflate, and inflate replaces the stub,
        // so this happens once per created holder.
        downStub.setLayoutResource(isRtl ? R.layout.new_custom_sound_item_down_ar : R.layout.new_custom_sound_item_down);
        downStub.inflate();
        return root;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        CustomSoundBean bean = getItem(position);
        ImageView ivIcon = (ImageView) holder.findView(R.id.iv_icon);
        TextView tvName = (TextView) holder.findView(R.id.tv_name);
        View content = holder.findView(R.id.rl_content);
        ImageView ivState = (ImageView) holder.findView(R.id.iv_state);
        Glide.with(mContext).load(bean.previewUrl).placeholder(pickColor(position)).error(placeholderDrawable).into(ivIcon);

        // Only DOWNLOADED beans change ivState; for other states the icon is left as it already
        // is.
        switch (bean.state) {
            case CustomSoundBean.DOWNLOADED:
                // In mode 1 the icon is hidden for an unused theme sound. A bean in use shows the
                // selected check, and any other downloaded bean shows the delete icon.
                if (mode == 1) {
                    if (bean.soundType == CustomSoundBean.THEME_TYPE && !bean.isUsed) {
                        ivState.setVisibility(View.GONE);
                    } else {
                        ivState.setVisibility(View.VISIBLE);
                        if (bean.isUsed) {
                            ivState.setImageResource(R.drawable.sound_choose_selector);
                            ivState.setSelected(true);
                        } else {
                            ivState.setImageResource(R.drawable.icon_del);
                        }
                    }
                } else {
                    // In any other mode the check selector is always shown, and its selected state
                    // follows isUsed.
                    ivState.setImageResource(R.drawable.sound_choose_selector);
                    if (bean.isUsed) {
                        ivState.setSelected(true);
                    } else {
                        ivState.setSelected(false);
                    }
                }
                break;
            default:
                break;
        }

        // Only this entry is enabled here, and no entry is disabled.
        if (bean.audioId == CustomSoundBean.MORE) {
            holder.getItemView().setEnabled(true);
        }
        tvName.setText(bean.showName);

        // The position is stored as the tag so onClick can tell which row was tapped.
        content.setTag(position);
        content.setOnClickListener(this);
    }

    /**
     * The mode is read during binding, so it applies to rows bound after this call.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * A tag that is not an Integer falls back to position 0. When no listener is set, the click is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        int position = 0;
        if (tag instanceof Integer) {
            position = (int) tag;
        }
        if (listener != null) {
            listener.onItemClick(v, position);
        }
    }

    private ItemClickListener listener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
