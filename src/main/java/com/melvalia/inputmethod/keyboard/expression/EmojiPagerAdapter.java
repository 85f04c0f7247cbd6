/*
 * Supplies the pages of a ViewPager of emoji categories, each one a seven-column grid backed by an
 * EmojiAdapter for one category, and gives each category's icon to a page indicator. Pages are
 * built on demand and cached by position in an LRU cache of seven, so returning to a page reuses
 * its view. The listener and layout params must be set before a page is first built to reach its
 * adapter. Page 0 is treated as the history page and refreshed from EmojiHistoryManager.
 */
package com.melvalia.inputmethod.keyboard.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiAdapter;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiHistoryManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.ExpressionEmojiCategory;
import com.melvalia.inputmethod.keyboard.expression.indicator.PageDrawableProvider;
import com.melvalia.inputmethod.ui.DrawableCache;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.hitap.inputmethod.R;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter implements PageDrawableProvider {

    private KeyboardActionListener actionListener;

    private Context context;
    private LayoutInflater inflater;
    private List<ExpressionItem> categories;

    private LruCache<Integer, View> viewCache;
    private KeyboardLayoutParams layoutParams;

    private DrawableCache iconLoader;
    private Drawable quickSwitchIcon;

    public void setActionListener(KeyboardActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setLayoutParams(KeyboardLayoutParams params) {
        layoutParams = params;
    }

    public EmojiPagerAdapter(Context context, List<ExpressionItem> list) {
        // Keeps up to seven pages by position; an evicted page is inflated again the next time it
        // is shown.
        viewCache = new LruCache<Integer, View>(7);
        this.context = context;
        this.categories = list;
        this.inflater = LayoutInflater.from(this.context);
        iconLoader = CandidateViewManager.getInstance(this.context).getImageCache();
        quickSwitchIcon = CandidateViewManager.getInstance(context).getImageCache().getDrawable("Quick_Input_Switch");
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view may come from the cache; destroyItem only detaches it from the container, so
        // the cached view can be added back later.
        View page = getPageView(container, position);
        container.addView(page);
        return page;
    }

    public View getPageView(ViewGroup container, int position) {
        View page = viewCache.get(position);

        if (page == null) {
            page = inflater.inflate(R.layout.expression_emoji_gridview, container, false);
            GridView gv = (GridView) page.findViewById(R.id.gv_eomji);
            gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            gv.setNumColumns(7);
            // Every category must be an ExpressionEmojiCategory, or this cast throws.
            ExpressionEmojiCategory category = (ExpressionEmojiCategory) categories.get(position);
            EmojiAdapter adapter = new EmojiAdapter(context, category.expList);
            adapter.applyLayoutParams(layoutParams);
            adapter.setActionListener(actionListener);
            gv.setAdapter(adapter);
            // The page is cached with the listener and layout params in effect now; later setter
            // calls do not reach pages already built.
            viewCache.put(position, page);
        }
        return page;
    }

    //需要刷新历史的位置
    public void refreshEmojiAdapter() {
        // Does nothing if page 0 was never built or has been evicted.
        View emojiPage = viewCache.get(0);
        if (emojiPage != null) {
            GridView gv = (GridView) emojiPage.findViewById(R.id.gv_eomji);
            EmojiAdapter emojiAdapter = (EmojiAdapter) gv.getAdapter();
            emojiAdapter.setEmojiList(EmojiHistoryManager.getInstance().getHistory());
            emojiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.evictAll();
        }
    }

    /**
     * Cached pages keep the old content until clearViewCache is called.
     */
    public void setCategories(List<ExpressionItem> categories) {
        this.categories = categories;
    }

    @Override
    public Drawable getIndicatorDrawable(int position) {
        // The category's icon field is used as the name to look up in the drawable cache.
        ExpressionItem item = categories.get(position);
        return iconLoader.getDrawable(item.icon);
    }
}
