/*
 * A TextView that, after every layout, sets its line count to the number of whole lines that fit
 * in its current height.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class FullTextView extends TextView {
    public FullTextView(final Context context) {
        super(context);
    }

    public FullTextView(final Context context,@Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer division drops any partial line; e.g. a height of 100 px with a 32 px line
        // height gives 3 lines.
        setLines(getHeight()/getLineHeight());
    }
}
