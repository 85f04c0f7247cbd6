/*
 * Abstract base that passes the fragment manager to FragmentStatePagerAdapter and adds no
 * behaviour of its own.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class FragmentListPageAdapter extends FragmentStatePagerAdapter {

	public FragmentListPageAdapter(FragmentManager fm) {
		super(fm);
	}
}
