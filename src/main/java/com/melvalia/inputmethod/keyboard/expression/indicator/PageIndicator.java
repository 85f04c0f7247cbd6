/*
 * Page indicator contract that only receives ViewPager page-change callbacks.
 */
package com.melvalia.inputmethod.keyboard.expression.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
