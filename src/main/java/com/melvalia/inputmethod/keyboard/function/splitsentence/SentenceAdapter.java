/*
 * Shows each sentence string as a single-line, centred TextView inside a recycling list, styled
 * with a background drawable and a text colour list loaded when the adapter is built. createView
 * and bindView hand off to createTextView and bindText, so style is applied only when a view is
 * created. applyTheme swaps the style and drops recycled views, so views built afterwards use the
 * new look.
 */
package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.inputmethod.keyboard.function.FunctionThemeProvider;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.util.List;

class SentenceAdapter extends RecyclingAdapter {
    private Drawable background;
    private ColorStateList textColor;
    private int textSize;
    private int horizontalPadding;
    private int verticalPadding;

    @Override
    public View createView(int position, ViewGroup container, int viewType) {
        return createTextView(position, container, viewType);
    }

    @Override
    public void bindView(View view, int position) {
        bindText((TextView) view, position);
    }

    /**
     * initStyle runs after the superclass constructor because it reads the inherited context.
     */
    public SentenceAdapter(Context context, List strings) {
        super(context, strings);
        initStyle();
    }

    private void initStyle() {
        // The one-argument TextView.setTextSize reads this value as scaled pixels, so 14 means
        // 14sp.
        textSize = 14;
        horizontalPadding = DisplayUtils.dp2px(context, 8.0F);
        verticalPadding = DisplayUtils.dp2px(context, 7.0F);
        verticalPadding = 0;
        background = context.getResources().getDrawable(R.drawable.fragment_sentence_item_bg);
        textColor = context.getResources().getColorStateList(R.color.fragment_sentence_item_text_color);
    }

    public void applyTheme(FunctionThemeProvider themeProvider) {
        // The background currently held is passed in, so a second call starts from the already
        // themed drawable, while the colour always starts again from the resource list.
        background = themeProvider.getStatefulDrawable(background);
        textColor = themeProvider.getTextColorStateList(context.getResources().getColorStateList(R.color.fragment_sentence_item_text_color));
        // bindText does not reapply style, so recycled views are cleared to force createTextView
        // to build views with the new theme.
        recycledViews.clear();
        notifyDataSetChanged();
    }

    public TextView createTextView(int position, ViewGroup container, int viewType) {
        TextView view = new TextView(context);
        view.setMinimumHeight(DisplayUtils.dp2px(38.0F));
        // Each view gets its own drawable from the constant state, so a pressed or selected state
        // on one item does not show on others.
        view.setBackgroundDrawable(background.getConstantState().newDrawable());
        view.setTextColor(textColor);
        view.setTextSize(textSize);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void bindText(TextView view, int position) {
        // A reused view may still be selected from earlier use, so selection is reset before the
        // new text is bound.
        view.setSelected(false);
        view.setText((CharSequence) getItem(position));
    }
}
