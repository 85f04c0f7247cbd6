/*
 * Single-method interface; each implementer decides what refresh does.
 */
package com.melvalia.inputmethod.settings.ui.listener;

public interface Refreshable {
    void refresh();
}
