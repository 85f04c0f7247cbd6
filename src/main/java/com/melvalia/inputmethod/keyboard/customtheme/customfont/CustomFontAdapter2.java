/*
 * Binds a list of font entries to grid item views and sends clicks on them back to one listener.
 * getView inflates the item layout and keeps its child views in a ViewHolder stored under a keyed
 * view tag. It then picks a preview: plain text for the default type, a fixed drawable for the
 * system type, or a Glide-loaded logo. It also sets the state icon from the font's download state,
 * the current mode and the selected bean. The content area, the progress text and the state icon
 * all carry the bound CustomFontBean as their tag, so onClick can hand it to the
 * ItemClickListener.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customfont;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class CustomFontAdapter2 extends BaseAdapter implements View.OnClickListener {
    /**
     * Screen width divided by 2.05 and rounded, so two items fit per row with some room left; for
     * example a 1080 px screen gives 1080 / 2.05 + 0.5 = 527.3, which the cast truncates to 527.
     */
    private static final int itemWidth = (int) (DisplayUtils.getScreenWidth() / 2.05f + 0.5f);
    private static final int itemHeight = KeyboardLayout.getInstance().scaleWidth(366);
    private Context context;
    /**
     * Holds at most 20 holders keyed by fontId; each bind puts the holder under the font it now
     * shows, evicting the least recently used entry once full.
     */
    private LruCache<Integer, ViewHolder> thumbCache;
    private List<CustomFontBean> fonts;
    /**
     * Four loading colors, cycled by position so neighbouring logos show different placeholders.
     */
    private List<Drawable> placeholderColors = new ArrayList<>();
    private Resources resources;
    private boolean rtlLayout;
    private ItemClickListener itemClickListener;
    /**
     * When true, getView sets state-icon visibility from mode and shows the selection frame for
     * fonts whose isUsed is set.
     */
    private boolean showSelection;
    /**
     * A value of 1 gives the icon layout where the state icon can be a delete button; any other
     * value, including the default 0, shows the choose selector for downloaded fonts.
     */
    private int mode;
    /**
     * When non-null, equality with this bean decides which font shows the chosen state, in place
     * of the isUsed flag.
     */
    private CustomFontBean selectedBean;

    private Drawable defaultBg;

    /**
     * Stores the caller's list reference and reads the RTL flag once, so a later language change
     * does not affect item views built by this adapter.
     */
    public CustomFontAdapter2(Context context, List<CustomFontBean> fontBeanList, boolean showSelection) {
        this.context = context;
        this.fonts = fontBeanList;
        this.showSelection = showSelection;
        thumbCache = new LruCache<>(20);
        resources = context.getResources();
        rtlLayout = DeviceUtils.isRtlLanguage();
        initPlaceholders();
        defaultBg = resources.getDrawable(R.drawable.font_default_bg);
    }

    /**
     * The order added here fixes the color cycle used by getPlaceholder.
     */
    private void initPlaceholders() {
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_1)));
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_2)));
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_3)));
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_4)));
    }

    /**
     * Position modulo the list size: position 6 gives 6 % 4 = 2, the third color. The same
     * drawable serves as both the loading and the error image.
     */
    private Drawable getPlaceholder(int position) {
        return placeholderColors.get(position % placeholderColors.size());
    }

    /**
     * Only swaps the reference; the grid does not redraw until notifyDataSetChanged is called.
     */
    public void setFonts(List<CustomFontBean> fonts) {
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts != null ? fonts.size() : 0;
    }

    public CustomFontBean getFont(int index) {
        // Returns null for any index outside 0..getCount()-1, including every index when the list
        // is null.
        return index >= 0 && index < getCount() ? fonts.get(index) : null;
    }

    @Override
    public Object getItem(int position) {
        return getFont(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder viewHolder;

        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.new_custom_font_item, parent, false);
            itemView.setSoundEffectsEnabled(false);

            viewHolder = new ViewHolder();
            //根布局
            viewHolder.contentLayout = (ViewGroup) itemView.findViewById(R.id.rl_content);
            viewHolder.contentLayout.setSoundEffectsEnabled(false);

            //选中框
            viewHolder.selectBgView = itemView.findViewById(R.id.select_bg);
            viewHolder.selectIconView = itemView.findViewById(R.id.select_icon);

            //展示图片
            viewHolder.bgText = (TextView) itemView.findViewById(R.id.tv_bg);
            viewHolder.bgImage = (ImageView) itemView.findViewById(R.id.iv_bg);

            //下载部分
            ViewStub downloadStub = (ViewStub) itemView.findViewById(R.id.ll_down);
            // The download strip is chosen by RTL once per inflated view. The stub can inflate
            // only once, so recycled views keep the layout they were built with.
            downloadStub.setLayoutResource(rtlLayout ? R.layout.new_custom_font_item_down_ar : R.layout.new_custom_font_item_down);
            View downLoadView = downloadStub.inflate();
            viewHolder.progressText = (TextView) downLoadView.findViewById(R.id.tv_prgress);
            viewHolder.stateIcon = (ImageView) downLoadView.findViewById(R.id.iv_state);
            viewHolder.nameText = (TextView) downLoadView.findViewById(R.id.tv_name);

            // Stored under a resource-keyed tag, so the plain tag of the item view stays free.
            itemView.setTag(R.id.custom_sound_holder, viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag(R.id.custom_sound_holder);
            // Clears the previous row's name, image and progress before rebinding, so stale values
            // cannot show through the branches below that leave them untouched.
            viewHolder.reset();
        }

        // Uses get directly, so position must lie within getCount().
        CustomFontBean font = fonts.get(position);
        //设置字体
        if (font.fontType == CustomFontBean.FONT_DEFAULT_TYPE) {
            viewHolder.bgImage.setVisibility(View.INVISIBLE);
            viewHolder.bgText.setVisibility(View.VISIBLE);
            viewHolder.bgText.setTypeface(Typeface.DEFAULT);
            // Text preview at 16 dp converted to pixels; on a large screen at or below medium
            // density (160 dpi) it becomes 18 dp doubled, e.g. density 1.0 gives 36 px instead of
            // 16 px.
            float density = context.getResources().getDisplayMetrics().density;
            viewHolder.bgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.0f * density);
            if (DeviceUtils.isLargeScreen() && context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                viewHolder.bgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.0f * density * 2.0f);
            }
        } else if (font.fontType == CustomFontBean.FONT_SYSTEM_TYPE) {
            viewHolder.bgImage.setVisibility(View.VISIBLE);
            viewHolder.bgText.setVisibility(View.INVISIBLE);
            viewHolder.bgImage.setImageDrawable(defaultBg);

        } else {
            viewHolder.bgImage.setVisibility(View.VISIBLE);
            viewHolder.bgText.setVisibility(View.INVISIBLE);
            // Logo loaded with Glide's source disk cache and the position-based color shown while
            // loading or on failure.
            Glide.with(context).load(font.logoUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(getPlaceholder(position))
                    .error(getPlaceholder(position))
                    .into(viewHolder.bgImage);
        }

        // State 1 shows the rounded percentage and state 3 shows an ellipsis, both hiding the
        // icon; state 5 picks the icon as below. Any other state keeps the values reset left:
        // progress hidden, icon visible.
        switch (font.state) {
            case 1:
                viewHolder.progressText.setVisibility(View.VISIBLE);
                viewHolder.progressText.setText(formatProgress(font));
                viewHolder.stateIcon.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.progressText.setVisibility(View.VISIBLE);
                viewHolder.progressText.setText("...");
                viewHolder.stateIcon.setVisibility(View.GONE);
                break;
            case 5:
                // With no selected bean, a default or system font that is not in use shows no
                // icon, the font in use shows the checked selector, and every other font shows the
                // delete icon.
                if (mode == 1) {
                    if (selectedBean == null) {//没有选中状态的字体
                        //默认字体或原生，隐藏删除按钮
                        if ((font.fontType == CustomFontBean.FONT_SYSTEM_TYPE || font.fontType == CustomFontBean.FONT_DEFAULT_TYPE) && !font.isUsed) {
                            viewHolder.stateIcon.setVisibility(View.GONE);
                        } else {
                            if (font.isUsed) {
                                viewHolder.stateIcon.setImageResource(R.drawable.sound_choose_selector);
                                viewHolder.stateIcon.setSelected(true);
                            } else {
                                viewHolder.stateIcon.setImageResource(R.drawable.icon_del);
                            }
                        }
                    } else {
                        //默认字体
                        if (font.fontId == 1 && !selectedBean.equals(font)) {
                            viewHolder.stateIcon.setVisibility(View.GONE);
                        } else {
                            if (selectedBean.equals(font)) {
                                viewHolder.stateIcon.setImageResource(R.drawable.sound_choose_selector);
                                viewHolder.stateIcon.setSelected(true);
                            } else {
                                viewHolder.stateIcon.setImageResource(R.drawable.icon_del);
                            }
                        }
                    }

                } else {
                    // Outside mode 1 every downloaded font shows the selector. It is checked when
                    // it equals the selected bean, or, with no selection, when it is in use.
                    viewHolder.stateIcon.setImageResource(R.drawable.sound_choose_selector);
                    if (selectedBean != null && font.equals(selectedBean)) {
                        viewHolder.stateIcon.setSelected(true);
                    } else if(selectedBean == null && font.isUsed){
                        viewHolder.stateIcon.setSelected(true);
                    }else{
                        viewHolder.stateIcon.setSelected(false);
                    }

                }

                break;
        }
        // Any state other than downloaded swaps the icon image for the download arrow, even where
        // the switch above hid the icon.
        if (font.state != CustomFontBean.DOWNLOADED) {
            viewHolder.stateIcon.setImageResource(R.drawable.icon_down);
        }
        viewHolder.nameText.setText(font.showName);
        viewHolder.fontId = font.fontId;
        // Each clickable view is tagged with its bean, so onClick can pass the bound font without
        // looking up a position.
        viewHolder.stateIcon.setTag(font);
        viewHolder.stateIcon.setOnClickListener(this);

        // Runs after the state logic, so it overrides it: in mode 1 the icon is forced visible
        // even where state 5 hid it, and in other modes it is hidden.
        if (showSelection) {
            if (mode == 1) {
                viewHolder.stateIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.stateIcon.setVisibility(View.GONE);
            }
            if (font.isUsed) {
                viewHolder.selectIconView.setVisibility(View.VISIBLE);
                viewHolder.selectBgView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectIconView.setVisibility(View.INVISIBLE);
                viewHolder.selectBgView.setVisibility(View.INVISIBLE);
            }
        }

        viewHolder.progressText.setTag(font);
        viewHolder.progressText.setOnClickListener(this);
        viewHolder.contentLayout.setTag(font);
        viewHolder.contentLayout.setOnClickListener(this);
        // A recycled holder stays in the cache under its old fontId too, until that key is
        // overwritten or evicted.
        thumbCache.put(font.fontId, viewHolder);

        return itemView;
    }

    private String formatProgress(CustomFontBean font) {
        // Rounds to the nearest percent: progress 512 of max 2048 gives 25.0 + 0.5 = 25.5, which
        // truncates to "25%". A max of 0 with progress 0 gives NaN, which the cast turns into 0.
        int proInt = (int) (font.progress * 100f / font.max + 0.5f);
        return proInt + "%";
    }

    /**
     * Takes effect on the next bind of each item.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, v.getTag());
        }
    }


    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    class ViewHolder {
        public int fontId;
        public ViewGroup contentLayout;
        public View selectBgView;
        public View selectIconView;
        public ImageView bgImage;
        public TextView bgText;
        public TextView progressText;
        public ImageView stateIcon;
        public TextView nameText;

        /**
         * Restores the defaults that getView relies on before rebinding a recycled view; fontId -1
         * marks the holder as unbound.
         */
        public void reset() {
            fontId = -1;
            nameText.setText("");
            bgImage.setImageBitmap(null);
            stateIcon.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.GONE);
            progressText.setText("0%");
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, Object item);
    }
}
