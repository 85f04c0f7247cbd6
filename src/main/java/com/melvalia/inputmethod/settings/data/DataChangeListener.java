/*
 * Single-method callback interface; implementers supply onDataChanged, which takes no arguments
 * and returns nothing.
 */
package com.melvalia.inputmethod.settings.data;

public interface DataChangeListener {

    public void onDataChanged();
}
