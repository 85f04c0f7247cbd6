/*
 * TextView subclass that FontLayoutFactroy recognizes by its fully qualified class name and gives
 * the regular typeface; the onLayout override only delegates to the superclass.
 */
package com.melvalia.inputmethod.typeface;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RegularTextView extends AppCompatTextView{

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public RegularTextView(Context context) {
        super(context);
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fully qualified name, compared against layout tag names during inflation.
     */
    public static String className = RegularTextView.class.getName();

}
