/*
 * Binds each search-history string to a row of the item_search_history layout by putting it into
 * the R.id.text view. getItem goes through getHistoryItem to the base lookup, so both return the
 * same entry, which SearchPopupController casts to String when a row is clicked.
 */
package com.melvalia.inputmethod.keyboard.function.search.pop;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hitap.inputmethod.R;

import java.util.List;

public class HistoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HistoryAdapter(@Nullable List<String> data) {
        super(R.layout.item_search_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindHistoryItem(helper, item);
    }

    protected void bindHistoryItem(BaseViewHolder helper, String item) {
        helper.setText(R.id.text, item);
    }

    @Nullable
    public String getHistoryItem(int position) {
        return super.getItem(position);
    }

    @Override
    @Nullable
    public String getItem(int position) {
        return getHistoryItem(position);
    }
}
