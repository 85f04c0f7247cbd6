/*
 * Grid view that measures its height without limit so all rows are laid out rather than scrolled.
 */
package com.melvalia.inputmethod.diyTheme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DiyGridView extends GridView  {

    public DiyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size lets the grid report the full height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
