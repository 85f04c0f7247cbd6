/*
 * Base list adapter for language entries that gives a display name per position and a selection
 * hook for the language spinner.
 */
package com.melvalia.inputmethod.keyboard.function.translate;

import android.content.Context;

import com.melvalia.inputmethod.view.BaseListAdapter;

import java.util.List;

public abstract class LanguageAdapterBase extends BaseListAdapter<SupportLanguage.Language> {

    protected LanguageAdapterBase(Context context, List<SupportLanguage.Language> list) {
        super(context, list);
    }

    public abstract String getLanguageName(int position);

    /**
     * Does nothing by default; subclasses that highlight a row override it.
     */
    public void setSelectedPosition(int position) {

    }
}
