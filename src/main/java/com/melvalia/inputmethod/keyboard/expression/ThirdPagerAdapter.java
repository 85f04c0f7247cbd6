/*
 * Supplies one page of downloaded stickers per group, each a four-column GridView filled by
 * EmojiGridAdapter from that group's file map. The constructor works out padding and spacing from
 * the screen size, the keyboard scale and the panel height. getIndicatorDrawable decodes each tab
 * icon from its file path. Pages are inflated again each time they are shown, and updateStickers
 * replaces the data without rebuilding the adapter.
 */
package com.melvalia.inputmethod.keyboard.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.expression.indicator.PageDrawableProvider;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.settings.ui.adapter.EmojiGridAdapter;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThirdPagerAdapter extends PagerAdapter implements PageDrawableProvider {

    /** 上下文 */
    private Context context;
    /** 键盘事件监听对象 */
    private KeyboardActionListener keyboardListener;

    /** 贴图列表 */
    private List<HashMap<String, List<File>>> stickerGroups;
    /** 贴图图标列表 */
    private List<String> stickerIconPaths;

    private final int columnCount = 4;
    private float heightRatio;
    private float widthRatio;
    private int horizontalSpacing;
    private int verticalSpacing;
    private final int itemWidth;

    /**
     * The height is the panel height, keys plus fast row, passed in by the layout.
     */
    public ThirdPagerAdapter(Context context, List<HashMap<String, List<File>>> stickerGroups, List<String> iconPaths, int height) {
        this.context = context;
        this.stickerGroups = stickerGroups;
        this.stickerIconPaths = iconPaths;

        int totalWidth = context.getResources().getDisplayMetrics().widthPixels;
        itemWidth = totalWidth - KeyboardSize.getTopOffset() - KeyboardSize.getBottomOffset();

        int totalHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Each ratio is the keyboard scale times the share of the screen the panel takes up. For
        // example, with a 1080-pixel screen, no offsets and scale 1, widthRatio is 1.
        widthRatio = KeyboardLayout.getInstance().getScaleX() * itemWidth / totalWidth;
        heightRatio = KeyboardLayout.getInstance().getScaleY() * height / totalHeight;

        // Rounds ratio times 40 to the nearest pixel, so the example above gives 40-pixel padding
        // on each side.
        horizontalSpacing = (int) ((widthRatio * 40) + 0.5);
        verticalSpacing = (int) ((heightRatio * 40) + 0.5);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Clears and refills the existing lists in place, so the adapter keeps its own lists while the
     * caller's lists can be reused. The caller still has to call notifyDataSetChanged.
     */
    public void updateStickers(List<HashMap<String, List<File>>> stickers, List<String> iconPaths) {
        if (stickerGroups == null) {
            stickerGroups = new ArrayList<HashMap<String, List<File>>>();
        }
        if (stickerIconPaths == null) {
            stickerIconPaths = new ArrayList<String>();
        }
        stickerGroups.clear();
        stickerIconPaths.clear();
        stickerGroups.addAll(stickers);
        stickerIconPaths.addAll(iconPaths);
    }

    @Override
    public int getCount() {
        if (stickerGroups != null) {
            return stickerGroups.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built each time; nothing is cached between visits to a page.
        View view = LayoutInflater.from(context).inflate(R.layout.expression_third_gridview, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.gv_third);
        gridView.getLayoutParams().width = itemWidth;
        gridView.setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        gridView.setNumColumns(columnCount);
        // Gaps between cells are twice the padding, for example 80 pixels inside and 40 at the
        // edges.
        gridView.setVerticalSpacing(verticalSpacing * 2);
        gridView.setHorizontalSpacing(horizontalSpacing * 2);

        EmojiGridAdapter adapter = new EmojiGridAdapter(context, stickerGroups.get(position));
        adapter.setKeyboardListener(keyboardListener);

        gridView.setAdapter(adapter);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Drawable getIndicatorDrawable(int position) {
        // The icon is decoded from file on every call, and Drawable.createFromPath returns null if
        // the file cannot be read.
        return Drawable.createFromPath(stickerIconPaths.get(position));
    }

}
