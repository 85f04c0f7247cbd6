/*
 * ViewPager adapter with exactly two pages. Position 0 is a horizontal list of recent emojis and
 * position 1 a horizontal list of digit emojis, both read from EmojiHistoryManager and each shown
 * by its own ExpressionAdapter. A page is built the first time instantiateItem asks for it and is
 * then kept in viewCache. Later visits reattach the same view and adapter rather than reading the
 * history again. setKeyboardActionListener must be called before a page is first built, because
 * each page's ExpressionAdapter receives the listener only at creation.
 */
package com.melvalia.inputmethod.fastinput;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.expression.emoji.ExpressionEmojiBean;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiHistoryManager;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.util.List;

public class FastInputAdapter extends PagerAdapter {

    private static final String TAG = "FastInputAdapter";

    /**
     * Context used to inflate the page layouts and to build each page's ExpressionAdapter.
     */
    private Context context;

    private KeyboardActionListener keyboardActionListener;

    /**
     * Page views keyed by position. Entries are never removed, so destroyItem only detaches a view
     * and instantiateItem adds the same instance back.
     */
    private SparseArray<View> viewCache;

    /**
     * Handed unchanged to every ExpressionAdapter, which derives item size, colours and text size
     * from it.
     */
    private KeyboardLayoutParams layoutParams;

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    public FastInputAdapter(Context context, KeyboardLayoutParams keyboardLayoutParams) {
        this.context = context;
        this.viewCache = new SparseArray<View>();
        this.layoutParams = keyboardLayoutParams;
    }

    @Override
    public int getCount() {
        // A fixed count that matches the two positions instantiateItem knows how to build.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so identity comparison
        // is enough.
        return view == object;
    }

    private View createDigitEmojiPage() {
        // Inflated without a parent, because instantiateItem adds it to the container itself. The
        // layout's root must be a RecyclerView for the cast below.
        View view = LayoutInflater.from(context).inflate(R.layout.fast_input_recyclerview, null);
        RecyclerView recyclerView = (RecyclerView) view;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        List<ExpressionEmojiBean> data = EmojiHistoryManager.getInstance().getDigitEmojis();
        ExpressionAdapter adapter = new ExpressionAdapter(context, data, layoutParams);
        adapter.setKeyboardActionListener(keyboardActionListener);
        recyclerView.setAdapter(adapter);
        return view;
    }

    private View createRecentEmojiPage() {
        View view = LayoutInflater.from(context).inflate(R.layout.fast_input_recyclerview, null);
        RecyclerView recyclerView = (RecyclerView) view;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The recent list is read once, when the page is first built; a cached page keeps showing
        // that list.
        List<ExpressionEmojiBean> data = EmojiHistoryManager.getInstance().getRecentEmojis();
        ExpressionAdapter adapter = new ExpressionAdapter(context, data, layoutParams);
        adapter.setKeyboardActionListener(keyboardActionListener);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.debug(TAG, "instantiateItem postion = " + position);
        // Reusing the cached view keeps its scroll position and adapter across swipes.
        View view = viewCache.get(position);
        if (view == null) {
            if (position == 0) {
                view = createRecentEmojiPage();
            } else if (position == 1){
                view = createDigitEmojiPage();
            }
            viewCache.put(position, view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtils.debug(TAG, "destroyItem position = " + position);
        // Removes the cached view rather than the passed object; they are the same instance
        // because instantiateItem returns the cached view.
        container.removeView(viewCache.get(position));
    }
}
