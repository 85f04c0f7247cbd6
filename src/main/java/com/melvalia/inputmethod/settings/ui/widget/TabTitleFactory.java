package com.melvalia.inputmethod.settings.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Colours each tab's title: the selected tab's title gets the selected colour, the others the
 * plain one. Subclasses say which TextView of a tab view holds the title.
 */
public abstract class TabTitleFactory {

    private int selectedColor = 0xffffffff;
    private int normalColor = 0xffffffff;

    public abstract TextView getTextView(View tabView, int position);

    public TabTitleFactory setColor(Context context, int selectedColorRes, int normalColorRes) {
        selectedColor = context.getResources().getColor(selectedColorRes);
        normalColor = context.getResources().getColor(normalColorRes);
        return this;
    }

    public void onTransition(View tabView, int position, boolean selected) {
        TextView textView = getTextView(tabView, position);
        if (textView != null) {
            textView.setTextColor(selected ? selectedColor : normalColor);
        }
    }
}
