package com.melvalia.inputmethod.preferences;

import com.melvalia.inputmethod.imecontrol.InputMethodSwitcher;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The default preferences (group 2), with the list of active languages that the keyboard offers
 * as subtypes.
 */
public class DefaultPreferences extends AbstractPreferences {

    private static final String SP_NAME = "default_preferences";

    DefaultPreferences() {
        super(SP_NAME);
    }

    /** Stores the active languages in order and their count. */
    public void setActiveLans(List<String> lans) {
        DefaultProperties.pref_activelanguage.setValueAndNoCommit(lans);
        DefaultProperties.pref_lanenabed.setValueAndApply(lans.size());
    }

    /** The first active language, or "" when none is active. */
    public String getFirstActiveLanguage() {
        List<String> lans = DefaultProperties.pref_activelanguage.getListValue();
        return lans.isEmpty() ? "" : lans.get(0);
    }

    public void removeActiveLanguage(String abbreviation) {
        List<String> lans = DefaultProperties.pref_activelanguage.getListValue();
        if (lans.remove(abbreviation)) {
            setActiveLans(lans);
        }
    }

    /**
     * Stores the languages marked used, in the list's order, and hands them to the input method
     * as its subtypes.
     */
    public void saveActiveLansToSpAndUpdateSubtypes(List<LanBean> lanBeans) {
        List<String> lans = new ArrayList<String>();
        for (LanBean bean : lanBeans) {
            if (bean != null && bean.isUsed && !lans.contains(bean.abbreviation)) {
                lans.add(bean.abbreviation);
            }
        }
        setActiveLans(lans);
        InputMethodSwitcher switcher = InputMethodSwitcher.getInstance();
        switcher.setAdditionalSubtypes(switcher.getAdditionalSubtypes());
    }
}
