/*
 * Holds one flag, fixed at construction, telling whether potentially offensive results are
 * blocked.
 */
package com.melvalia.inputmethod.preferences;

public class SettingsValuesForSuggestion {
    public final boolean mBlockPotentiallyOffensive;

    public SettingsValuesForSuggestion(final boolean blockPotentiallyOffensive) {
        mBlockPotentiallyOffensive = blockPotentiallyOffensive;
    }
}
