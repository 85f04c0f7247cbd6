/*
 * Supplies the symbol pages of the expression panel, one AsymmetricGridView for each category.
 * Category 0 holds the usage history, and refreshFirstPage reloads it from
 * ExpressionSymbolManager. Built pages are kept in an LRU cache by position, so swiping back
 * reuses a view instead of inflating it again. Tapping a symbol sends its text and adds it to
 * history. Tapping an entry with no text sends a delete key sequence.
 */
package com.melvalia.inputmethod.keyboard.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.expression.indicator.PageDrawableProvider;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolAdapter;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolBean;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolCategory;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolManager;
import com.melvalia.inputmethod.keyboard.expression.symbol.view.AsymmetricGridAdapter;
import com.melvalia.inputmethod.keyboard.expression.symbol.view.AsymmetricGridView;
import com.melvalia.inputmethod.keyboard.expression.symbol.view.DimensionUtils;
import com.melvalia.inputmethod.stats2.FunctionStatistics;
import com.melvalia.inputmethod.ui.DrawableCache;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.stats.DailyStatsChecker;
import com.hitap.inputmethod.R;

import java.util.List;

public class SymbolPagerAdapter extends PagerAdapter implements PageDrawableProvider {

    /** 上下文对象 */
    private Context context;

    /** 键盘事件监听 */
    private KeyboardActionListener keyboardListener;

    /** 布局参数对象 */
    private KeyboardLayoutParams keyboardParams;

    /** 页面分类 */
    private List<ExpressionItem> categories;

    /** 布局加载 */
    private LayoutInflater inflater;

    /** 图像缓存加载对象 */
    private DrawableCache iconLoader;

    /** 页面缓存 */
    private LruCache<Integer, AsymmetricGridView> pageCache = new LruCache<Integer, AsymmetricGridView>(7);

    /**
     * Every cell click calls this listener without a null check, so it must be set before the user
     * taps a symbol.
     */
    public void setKeyboardActionListener(KeyboardActionListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setKeyboardParams(KeyboardLayoutParams keyboardParams) {
        this.keyboardParams = keyboardParams;
    }

    public SymbolPagerAdapter(Context context, List<ExpressionItem> categories) {
        this.context = context;
        this.categories = categories;
        inflater = LayoutInflater.from(context);

        // init loading images.
        CandidateViewManager.getInstance(context);
        // getImageCache is called after getInstance(context), and the cache feeds the tab icons in
        // getIndicatorDrawable.
        iconLoader = CandidateViewManager.getImageCache();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached view is added back to the container as it is. destroyItem removes it first, so
        // it never has two parents.
        AsymmetricGridView gridView = pageCache.get(position);
        if (gridView == null) {
            gridView = (AsymmetricGridView) inflater.inflate(R.layout.expression_symbol_asymmetric_gridview, null);

            // 设置属性
            gridView.setRequestedHorizontalSpacing(DimensionUtils.dpToPx(context, 3.0F));
            gridView.setRequestedColumnCount(4);

            // 去除上滑下滑边界阴影
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Each page takes its symbol list when it is built; later changes to categories reach
            // cached pages only through refreshFirstPage or clearCache.
            List<ExpressionSymbolBean> symbols = ((ExpressionSymbolCategory) categories.get(position)).symbolList;
            final ExpressionSymbolAdapter symbolAdapter = new ExpressionSymbolAdapter(context, symbols);
            symbolAdapter.setLayoutParams(keyboardParams);

            // 创建可以不平衡的grid adapter
            AsymmetricGridAdapter adapter = new AsymmetricGridAdapter(context, gridView, symbolAdapter);
            gridView.setAdapter(adapter);
            gridView.setSoundEffectsEnabled(false);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ExpressionSymbolBean bean = symbolAdapter.getSymbol(position);
                    SoundManager.getInstance().playKeyFeedback(0, null);
                    // A missing bean or empty text counts as a delete cell, and it sends press,
                    // code input and release for the delete key.
                    if (bean == null || TextUtils.isEmpty(bean.getText())) {
                        if (context != null) {
                            // -5: 删除键的键值
                            keyboardListener.onPressKey(Key.CODE_DELETE, 0, true);
                            keyboardListener.onCodeInput(Key.CODE_DELETE, -1, -1, false, KeyboardActionListener.CALL_ON_CODE_INPUT_FROM_EMOJI_OR_SYMBOL);
                            keyboardListener.onReleaseKey(Key.CODE_DELETE, false);
                        }
                        return;
                    }
                    if (context != null) {
                        keyboardListener.onTextInput(bean.getText(), false);

                        // Mixed-type symbols are sent but not added to history.
                        if (bean.type != ExpressionSymbolBean.MIX_TYPE) {
                            ExpressionSymbolManager.getInstance().addToHistory(bean);
                        }
                        // The function type is recorded only when this check passes.
                        if (DailyStatsChecker.checkSymbolUsedToday()) {
                            FunctionStatistics.getInstance().setFunctionType(6);
                        }
                    }
                }
            });
            pageCache.put(position, gridView);
        }
        container.addView(gridView);
        return gridView;
    }

    public void refreshFirstPage() {
        // Does nothing if page 0 has not been built or was evicted; a later instantiateItem will
        // read the fresh history anyway.
        AsymmetricGridView gridView = pageCache.get(0);
        if (gridView != null) {
            AsymmetricGridAdapter adapter = (AsymmetricGridAdapter) gridView.getAdapter();
            ExpressionSymbolAdapter symbolAdapter = (ExpressionSymbolAdapter) adapter.getWrappedAdapter();
            symbolAdapter.setSymbols(ExpressionSymbolManager.getInstance().getHistory());
            symbolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only replaces the list; the caller must call notifyDataSetChanged so the pager picks up the
     * new count.
     */
    public void setCategories(List<ExpressionItem> categories) {
        this.categories = categories;
    }

    public void clearCache() {
        if (pageCache != null) {
            pageCache.evictAll();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No text titles; the tab indicator gets its icons from getIndicatorDrawable.
        return null;
    }

    @Override
    public Drawable getIndicatorDrawable(int position) {
        ExpressionItem item = categories.get(position);
        return iconLoader.getDrawable(item.icon);
    }

}
