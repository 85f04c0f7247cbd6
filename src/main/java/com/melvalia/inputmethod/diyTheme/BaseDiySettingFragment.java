/*
 * Base for the theme editor's pages; on creation it caches the host as the change listener and the
 * shared DiyConfig for subclasses.
 */
package com.melvalia.inputmethod.diyTheme;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;

public class BaseDiySettingFragment extends BaseManagerFragment {

    protected DiyChangeListener activity;
    protected DiyConfig diyConfig;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a NewDiyThemeActivity, or this cast throws.
        activity = (NewDiyThemeActivity) getActivity();
        diyConfig = DiyConfig.getInstance();
    }
}
