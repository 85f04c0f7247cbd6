/*
 * Builds a settings page with two five-column grids, one of key shapes given as corner radii and
 * one of key color styles, and writes each choice into diyConfig. Picking a shape sets the radius
 * and reapplies the current style, while the shape whose radius is -1 switches to a custom mode
 * that turns off preview, zeroes the key colors and stroke, and makes style clicks do nothing.
 * Picking a style reads the same index from five parallel arrays of colors and widths. The two
 * listeners share customSelected and the style adapter's selected position, and activity.onReset
 * is called after every change.
 */
package com.melvalia.inputmethod.diyTheme;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

/**
 * 更改热键的风格
 */
public class DiyKeyStyleFragment extends BaseDiySettingFragment implements View.OnClickListener {

    private KeyShapeAdapter shapeAdapter;
    private KeyStyleAdapter styleAdapter;

    /**
     * Application context, set in onCreate and used for the inflater and both adapters, so the
     * fragment must be attached before onCreateView runs.
     */
    private Context context;
    /**
     * onCreateView inflates with this inflater, not the one it is passed.
     */
    private LayoutInflater layoutInflater;

    //热键的背景填充色
    private int[] fillColors = {
            Color.parseColor("#50000000"),
            Color.parseColor("#50FFFFFF"),
            Color.parseColor("#50FFFFFF"),
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#000000")
    };
    //热键的边框颜色
    private int[] strokeColors = {
            Color.parseColor("#000000"),
            Color.parseColor("#50000000"),
            Color.parseColor("#50000000"),
            Color.parseColor("#949494"),
            Color.parseColor("#000000")
    };
    //热键文字颜色
    private int[] textColors = {
            Color.parseColor("#ffffff"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#000000"),
            Color.parseColor("#ffffff")
    };
    //热键的边框宽度
    private int[] strokeWidths = {
            3,
            3,
            0,
            0,
            0
    };
    /**
     * The five style arrays are parallel and indexed by style position 0..4; this one is passed as
     * the second argument of setStroke and holds the same value in every entry.
     */
    private int[] highlightColors = {
            Color.parseColor("#ffffff"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#ffffff")
    };
    /**
     * True after the shape with radius -1 is picked; while it is true, style clicks return at
     * once, and it goes false again when any other shape is picked.
     */
    private boolean customSelected = false;
    /**
     * Assigned in initViews; initAdapters needs both grids to be set first.
     */
    private GridView shapeGrid;
    private GridView styleGrid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity; getActivity returns null before attach.
        context = this.getActivity().getApplicationContext();
        layoutInflater = LayoutInflater.from(context);
        // Replaces the literal widths of styles 0 and 1 with the resource value before any style
        // can be applied; styles 2 to 4 keep width 0.
        strokeWidths[0] = this.getResources().getInteger(R.integer.diy_stroke_width);
        strokeWidths[1] = this.getResources().getInteger(R.integer.diy_stroke_width);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the container passed in is not used for layout params.
        View keyStyleView = layoutInflater.inflate(R.layout.diy_key_style_fragment, null, false);
        // Must come before initAdapters, which sets adapters and listeners on the grids found
        // here.
        initViews(keyStyleView);
        initAdapters();
        return keyStyleView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View keyStyleView) {
        // Right-to-left languages align the style row to the right, all others to the left.
        boolean isRTLLanguage = DeviceUtils.isRtlLanguage();

        shapeGrid = (GridView) keyStyleView.findViewById(R.id.gv_diy_shape);
        // Five columns, so each adapter's five items fit on one row.
        shapeGrid.setNumColumns(5);
        // Spacing and padding are shared static values, so both pages lay out their grids alike.
        shapeGrid.setVerticalSpacing(DiyBackgroundFragment.spacing);
        shapeGrid.setPadding(DiyBackgroundFragment.padding, 0, DiyBackgroundFragment.padding, 0);

        styleGrid = (GridView) keyStyleView.findViewById(R.id.gv_diy_style);
        styleGrid.setNumColumns(5);
        styleGrid.setVerticalSpacing(DiyBackgroundFragment.spacing);
        styleGrid.setPadding(DiyBackgroundFragment.padding, 0, DiyBackgroundFragment.padding, 0);

        LinearLayout keyStyleLayout = (LinearLayout) keyStyleView.findViewById(R.id.ll_diy_style);
        if (isRTLLanguage) {
            keyStyleLayout.setGravity(Gravity.RIGHT);
        } else {
            keyStyleLayout.setGravity(Gravity.LEFT);
        }
    }

    private void initAdapters() {
        //热键-形状的适配器
        shapeAdapter = new KeyShapeAdapter(this.context);
        shapeGrid.setAdapter(shapeAdapter);
        //热键-形状的-选择监听器
        shapeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItem returns the boxed radius at this position; -1, kept at position 0, marks
                // the custom shape.
                int radius = (Integer) shapeAdapter.getItem(position);
                if (radius != -1) {
                    customSelected = false;
                    diyConfig.setPreviewEnabled(true);
                    diyConfig.setKeyRoundRadius(radius);
                    // Reapplies the current style over the new radius, passing false so the text
                    // color stays as it is.
                    if (styleAdapter != null) {
                        applyStyle(styleAdapter.selectedPosition, false);
                    }
                } else {
                    //开启-自定义热扣
                    customSelected = true;
                    // Custom mode turns preview off and sets key and key text colors to zero with
                    // alpha 0xFF and the stroke to zero.
                    diyConfig.setPreviewEnabled(false);
                    diyConfig.setKeyColors(0x000000, 0x000000, 0xFF);
                    diyConfig.setKeyTextColors(0x000000, 0x000000, 0xFF);
                    diyConfig.setStroke(0, 0);
                    if (position == 4) {
                        diyConfig.setLabelVisible(true);
                    } else {
                        diyConfig.setLabelVisible(false);
                    }
                }
                // Runs after either branch, before the shape grid's check mark moves.
                activity.onReset();
                shapeAdapter.setSelectedPosition(position);
            }
        });
        //热键-风格的适配器
        styleAdapter = new KeyStyleAdapter(this.context);
        styleGrid.setAdapter(styleAdapter);
        //热键-风格的-选择监听器
        styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In custom mode the style grid is ignored and its check mark stays where it was.
                if (customSelected) {
                    return;
                }
                // Displacement is on only for the fifth style, position 4, and off for the rest.
                diyConfig.setDisplacementEnabled(position == 4);
                // Text color is matched automatically only when the text color equals opaque black
                // (0xFF000000) or opaque white (0xFFFFFFFF).
                boolean textColorAsThemeColor = diyConfig.getTextColor() == Color.parseColor("#000000") || diyConfig.getTextColor() == Color.parseColor("#FFFFFF");
                // Example: if the text color is 0xFF000000 and position 3 is clicked, keys get
                // fill #FFFFFF, stroke #949494, width 0, and the text color becomes #000000.
                applyStyle(position, textColorAsThemeColor);
            }
        });
    }

    /**
     * The position must be 0..4, because it indexes all five parallel style arrays. Key text
     * colors are given the fill and stroke colors, and setStroke is given the stroke width and
     * the highlight color.
     */
    private void applyStyle(int position, boolean modifyTextColor) {
        //change key colors
        diyConfig.setKeyColors(fillColors[position], strokeColors[position], 0xFF);
        diyConfig.setKeyTextColors(fillColors[position], strokeColors[position], 0xFF);
        diyConfig.setStroke(strokeWidths[position], highlightColors[position]);
        //change text color, here we auto match sutiable text color to the theme color.
        if (modifyTextColor) {
            // The text color is replaced by the style's text color, and the activity is told about
            // that same value.
            diyConfig.setTextColor(textColors[position]);
            activity.onIndexSelected(textColors[position]);
        }
        // onReset runs whether or not the text color changed; the check mark then moves to this
        // style.
        activity.onReset();
        styleAdapter.setSelectedPosition(position);
    }

    /**
     * Only redraws the style grid; before onCreateView has built the adapters it does nothing.
     */
    public void refresh() {
        if (styleAdapter != null) {
            styleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Offers five shape icons whose items are corner radii; the icon array and the radius array
     * are parallel.
     */
    class KeyShapeAdapter extends BaseAdapter {

        private Context context;
        private int[] shapeIcons = {
                R.drawable.diy_button_shape_1,
                R.drawable.diy_button_shape_2,
                R.drawable.diy_button_shape_3,
                R.drawable.diy_button_shape_4,
                R.drawable.diy_button_shape_5
        };
        //热键的圆角弧度
        private int[] radii = {-1, 1, 10, 20, 40};
        /**
         * The check mark starts on the fourth shape; the constructor doesn't write this radius
         * into diyConfig.
         */
        private int selectedPosition = 3;

        public KeyShapeAdapter(Context context) {
            this.context = context;
            // Entries 2 to 4 come from resources, while entry 0 stays -1 for the custom shape and
            // entry 1 stays 1.
            radii[2] = context.getResources().getInteger(R.integer.diy_key_round_radius_one);
            radii[3] = context.getResources().getInteger(R.integer.diy_key_round_radius_two);
            radii[4] = context.getResources().getInteger(R.integer.diy_key_round_radius_three);
        }

        @Override
        public int getCount() {
            // The count comes from radii, so shapeIcons must have at least as many entries.
            return radii.length;
        }

        @Override
        public Object getItem(int position) {
            return radii[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            KeyShapeHolder holder;
            // A new view is inflated only when there is none to reuse; reused views carry their
            // holder as a tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.diy_item_shape, parent, false);
                holder = new KeyShapeHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv);
                holder.chooseIcon = (ImageView) convertView.findViewById(R.id.iv_choose);
                //each item takes the shared grid item size
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                // Every item takes the shared static item size, so shape and style cells match.
                lp.width = DiyItemAdapter.itemSize;
                lp.height = DiyItemAdapter.itemSize;

                convertView.setTag(holder);
            } else {
                holder = (KeyShapeHolder) convertView.getTag();
            }
            holder.icon.setImageResource(shapeIcons[position]);

            // Only the selected item shows the check mark; all others hide it with GONE.
            if (selectedPosition == position) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chooseIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Rebinds every visible item, so the old check mark is hidden and the new one shown.
         */
        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        private class KeyShapeHolder {
            ImageView icon;
            ImageView chooseIcon;
        }
    }

    /**
     * Its items are drawable ids only; the colors a style applies come from the outer fragment's
     * arrays at the same position.
     */
    class KeyStyleAdapter extends BaseAdapter {

        private Context context;
        private int[] styleIcons = {
                R.drawable.diy_key_style_1,
                R.drawable.diy_key_style_2,
                R.drawable.diy_key_style_3,
                R.drawable.diy_key_style_4,
                R.drawable.diy_key_style_5
        };
        /**
         * Public because the shape listener reads it to reapply the current style; starts at the
         * first style.
         */
        public int selectedPosition = 0;

        public KeyStyleAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return styleIcons.length;
        }

        @Override
        public Object getItem(int position) {
            return styleIcons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyStyleHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.diy_item_style, parent, false);
                holder = new KeyStyleHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv);
                holder.chooseIcon = (ImageView) convertView.findViewById(R.id.iv_choose);
                //each item takes the shared grid item size, the check mark scales with it
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                lp.width = DiyItemAdapter.itemSize;
                lp.height = DiyItemAdapter.itemSize;

                ViewGroup.LayoutParams chooseIconLayoutParams = holder.chooseIcon.getLayoutParams();
                // The check mark scales with the cell: for an item size of 100 it becomes 52 by
                // 73.
                chooseIconLayoutParams.width = (int) (lp.width * 0.52f);
                chooseIconLayoutParams.height = (int) (lp.height * 0.73f);

                convertView.setTag(holder);
            } else {
                holder = (KeyStyleHolder) convertView.getTag();
            }
            // A zero resource id is skipped, which leaves whatever image the reused view already
            // had.
            if (styleIcons[position] != 0) {
                holder.icon.setImageResource(styleIcons[position]);
            }
            if (selectedPosition == position) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chooseIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Stores the position and redraws the grid so the check mark follows the new style.
         */
        private void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        private class KeyStyleHolder {
            ImageView icon;
            ImageView chooseIcon;
        }
    }
}
