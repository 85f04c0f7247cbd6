/*
 * Builds the font and key-text-color grids of the theme editor. On view creation loadFonts reads
 * completed fonts from the database, adds the Roboto font if absent, drops the blank default font,
 * sorts the list and reports the first font to the host. Only a non-empty list gets the font and
 * color adapters installed, so with no fonts neither grid has an adapter. Becoming visible again
 * re-syncs the color highlight from the text color stored in the shared DiyConfig.
 */
package com.melvalia.inputmethod.diyTheme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.db.CustomFontDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontComparator;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Font and key text color page. A font choice goes to the host activity. A color choice is stored
 * as the text color and also sent to the host.
 */
public class DiyKeyFontAndColorFragment extends BaseDiySettingFragment implements View.OnClickListener {

    private boolean rightToLeft;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Both grids are DiyGridView, which measures to the full height of its rows.
     */
    private DiyGridView colorGridView;
    private DiyGridView fontGridView;
    private ColorPickerAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private List<CustomFontBean> fonts;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the application-context inflater from onCreate, not the one passed in.
        View root = this.inflater.inflate(R.layout.diy_key_font_fragment, null, false);
        initViews(root);
        loadFonts();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View v) {
        // Right-to-left languages align the page contents to the right, others to the left.
        rightToLeft = DeviceUtils.isRtlLanguage();

        fontGridView = (DiyGridView) v.findViewById(R.id.gv_diy_font);
        fontGridView.setNumColumns(5);
        fontGridView.setVerticalSpacing(DiyBackgroundFragment.spacing);
        fontGridView.setPadding(DiyBackgroundFragment.padding, 0, DiyBackgroundFragment.padding, 0);

        colorGridView = (DiyGridView) v.findViewById(R.id.gv_diy_text_color);
        colorGridView.setNumColumns(5);
        colorGridView.setVerticalSpacing(DiyBackgroundFragment.spacing);
        colorGridView.setPadding(DiyBackgroundFragment.padding, 0, DiyBackgroundFragment.padding, 0);

        LinearLayout ll_diy_fontandcolor = (LinearLayout) v.findViewById(R.id.ll_diy_fontandcolor);
        if (rightToLeft) {
            ll_diy_fontandcolor.setGravity(Gravity.RIGHT);
        } else {
            ll_diy_fontandcolor.setGravity(Gravity.LEFT);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-derives the highlighted swatch from the stored text color each time the page becomes
        // visible. colorAdapter is null until loadFonts has set it up.
        if (isVisibleToUser) {
            if (colorAdapter != null) {
                colorAdapter.updateSelection();
            }
        }
    }

    private void loadFonts() {
        CustomFontDao fontDao = DbManager2.getCustomFontDao();
        // contains and remove use equals, so which list entries match the Roboto and blank beans
        // depends on how CustomFontBean defines equality.
        CustomFontBean robotoBean = fontDao.findOrCreateRobotoFont();
        fonts = fontDao.findCompletedFonts();
        //保证列表中包含默认字体
        if (null != fonts && !fonts.contains(robotoBean)) {
            fonts.add(robotoBean);
        }
        //去除空白字体
        CustomFontBean blankBean = fontDao.findOrCreateDefaultFont();
        if (null != fonts && fonts.contains(blankBean)) {
            fonts.remove(blankBean);
        }

        // With no fonts left, both grids stay without adapters and colorAdapter stays null.
        if (fonts == null || fonts.size() == 0) {
            return;
        }
        // Sorting comes before index 0 is reported, so the host's initial font is the first by
        // CustomFontComparator, matching the adapter's default highlight at position 0.
        Collections.sort(fonts, new CustomFontComparator());

        activity.onFontSelected(fonts.get(0));

        fontAdapter = new FontAdapter(context, fonts);
        fontGridView.setAdapter(fontAdapter);
        fontGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves first, then the host receives the bean at that position.
                fontAdapter.setSelectedPosition(position);
                activity.onFontSelected((CustomFontBean) fontAdapter.getItem(position));
            }
        });

        colorAdapter = new ColorPickerAdapter(context);
        colorGridView.setAdapter(colorAdapter);
        colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is the ARGB color int itself, and it is stored directly as the text
                // color.
                int color = colorAdapter.getItem(position);
                diyConfig.setTextColor(color);
                activity.onIndexSelected(color);
                colorAdapter.setSelectedIndex(position);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Shows each font cell in its own typeface; typefaces is filled in the constructor in the same
     * order as fonts, so index i of each list belongs together.
     */
    class FontAdapter extends BaseAdapter {

        private Context context;
        private List<CustomFontBean> fonts;
        private List<Typeface> typefaces;
        private int selectedPosition;

        public FontAdapter(Context context, List<CustomFontBean> fonts) {
            selectedPosition = 0;
            this.context = context;
            this.fonts = fonts;
            this.typefaces = new ArrayList<Typeface>();

            if (fonts != null && fonts.size() > 0) {
                for (int i = 0; i < fonts.size(); i++) {
                    CustomFontBean bean = fonts.get(i);
                    Typeface tf = null;
                    // Type 1 uses the bundled Roboto; other types load from bean.fontDir and fall
                    // back to Roboto if that throws.
                    if (bean.fontType == 1) {
                        tf = TypefaceManager.getInstance().loadTypeface("Roboto-Regular.ttf");
                    } else {
                        try {
                            tf = Typeface.createFromFile(bean.fontDir);
                        } catch (Exception e) {
                            tf = TypefaceManager.getInstance().loadTypeface("Roboto-Regular.ttf");
                        }
                    }
                    typefaces.add(tf);
                }
            }
        }

        @Override
        public int getCount() {
            // fonts is non-null here because loadFonts builds the adapter only from a non-empty
            // list.
            return fonts.size();
        }

        @Override
        public Object getItem(int position) {
            return fonts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.diy_item_font, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_font);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Typeface typeface = typefaces.get(position);
            // A null typeface leaves the label's current one, which on a recycled view is the
            // previous item's.
            if (typeface != null) {
                holder.label.setTypeface(typeface);
            }
            if (selectedPosition == position) {
                holder.label.setBackgroundResource(R.drawable.diy_choose_font_bg);
            } else {
                holder.label.setBackgroundResource(R.drawable.diy_font_bg);
            }
            return convertView;
        }

        /**
         * Redraws every cell so only the new position shows the chosen background.
         */
        private void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        private class ViewHolder {

            TextView label;

        }

    }

    /**
     * Adapter for the key text color choices.
     */

    class ColorPickerAdapter extends BaseListAdapter<Integer> {

        /**
         * Swatch order defines positions. Index 0 is white, and updateSelection matches the stored
         * text color against these values.
         */
        private Integer[] colors = {Color.parseColor("#ffffff"), Color.parseColor("#000000"), Color.parseColor("#f13434"), Color.parseColor("#ffa100"), Color.parseColor("#fff000"), Color.parseColor("#00cb37"),
                Color.parseColor("#00c8a5"), Color.parseColor("#00beff"), Color.parseColor("#9623ff"), Color.parseColor("#ff23ff"), Color.parseColor("#7d0000"), Color.parseColor("#46231e")};
        /**
         * Starts at 0, the white swatch, until a click or updateSelection changes it.
         */
        private int selectedIndex = 0;

        public ColorPickerAdapter(Context context) {
            super(context, null);
            // The list is built from the colors array, so getItem(i) and colors[i] hold the same
            // value.
            updateDatas(Arrays.asList(colors));
        }

        @Override
        public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {
            ListItemHolder holder = ListItemHolder.inflate2(mContext, parent, R.layout.diy_item_text_color, position);
            ViewGroup.LayoutParams param = holder.getItemView().getLayoutParams();
            // Cells are square at DiyItemAdapter.itemSize; the check icon is chooseIconSize wide
            // and three quarters as tall, e.g. 40 wide gives 30 high.
            param.width = DiyItemAdapter.itemSize;
            param.height = param.width;

            ImageView iv = (ImageView) holder.findView(R.id.iv);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            View iv_choose = holder.findView(R.id.iv_choose);

            param = iv_choose.getLayoutParams();
            param.width = DiyItemAdapter.chooseIconSize;
            param.height = param.width * 3 / 4;
            return holder;
        }

        @Override
        public void onBindViewHolder(ListItemHolder holder, int position) {
            ImageView iv = (ImageView) holder.findView(R.id.iv);
            ImageView iv_choose = (ImageView) holder.findView(R.id.iv_choose);

            Integer color = getItem(position);
            iv.setImageDrawable(new ColorDrawable(color));

            if (selectedIndex == position) {

                // The first swatch is white and gets the black check; the others get the white
                // one.
                if( color == getItem(0) ) {
                    iv_choose.setImageResource(R.drawable.icon_selected_black);
                }else{
                    iv_choose.setImageResource(R.drawable.icon_selected_white);
                }

                iv_choose.setVisibility(View.VISIBLE);
            } else {
                iv_choose.setVisibility(View.GONE);
            }
        }

        /**
         * Called by the click listener after the color has been saved to DiyConfig.
         */
        private void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        /**
         * Picks the first swatch equal to the stored text color; if none matches, the previous
         * highlight is kept and nothing is redrawn.
         */
        private void updateSelection() {
            for (int i = 0; i < colors.length; i++) {
                if (diyConfig.getTextColor() == colors[i].intValue()) {
                    selectedIndex = i;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

}
