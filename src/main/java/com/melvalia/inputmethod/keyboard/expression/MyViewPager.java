package com.melvalia.inputmethod.keyboard.expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager with a name (which screen it pages) and the shared type of the expression page
 * shown (0 emoji, 1 symbols, 2 stickers).
 */
public class MyViewPager extends ViewPager {

    public static int pageType = 0;

    private String name;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
