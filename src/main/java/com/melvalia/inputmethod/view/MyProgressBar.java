/*
 * A determinate horizontal ProgressBar. The horizontal style is passed as the default style
 * attribute, and indeterminate mode is turned off so setProgress fills the bar.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The download dialog's horizontal progress bar (setMax, setProgress).
 */
public class MyProgressBar extends ProgressBar {

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }
}
