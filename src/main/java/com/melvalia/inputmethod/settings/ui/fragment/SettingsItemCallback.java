/*
 * Callback interface: an item action given a theme-selection listener, and a position change.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import com.melvalia.inputmethod.settings.ui.adapter.ThemePagerAdapter;

public interface SettingsItemCallback {

    void onItemAction(ThemePagerAdapter.OnThemeSelectedListener listener);

    void onPositionChanged(int position);

}
