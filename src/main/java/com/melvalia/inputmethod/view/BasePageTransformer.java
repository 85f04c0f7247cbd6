/*
 * The common abstract parent of this package's ViewPager page transformers; it adds no behaviour.
 */
package com.melvalia.inputmethod.view;

import android.support.v4.view.ViewPager;

public abstract  class  BasePageTransformer implements ViewPager.PageTransformer {

}
