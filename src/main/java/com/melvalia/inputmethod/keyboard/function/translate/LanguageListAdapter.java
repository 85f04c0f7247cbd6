/*
 * Shows each language's name in an item_language row and marks the row at the selected position as
 * selected, so the spinner's list can highlight the current choice.
 */
package com.melvalia.inputmethod.keyboard.function.translate;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.inputmethod.view.ListItemHolder;
import com.hitap.inputmethod.R;

import java.util.List;

public class LanguageListAdapter extends LanguageAdapterBase {

    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;

    public LanguageListAdapter(Context context, List<SupportLanguage.Language> list) {
        super(context, list);
    }

    @Override
    public String getLanguageName(int position) {
        return getItem(position).name;
    }

    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {
        return ListItemHolder.inflate2(mContext, parent, R.layout.item_language, position);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        TextView text = (TextView) holder.findView(R.id.text);
        text.setText(getLanguageName(position));
        // Selection is set on every bind, both ways, so a row view reused for another position
        // does not keep the highlight.
        if (position == selectedPosition) {
            text.setSelected(true);
        } else {
            text.setSelected(false);
        }
    }
}
