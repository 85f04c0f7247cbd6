/*
 * TextView subclass that FontLayoutFactroy matches by the fully qualified name in className and
 * gives the medium typeface.
 */
package com.melvalia.inputmethod.typeface;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MediumTextView extends AppCompatTextView{

    public static String className = MediumTextView.class.getName();

    public MediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
