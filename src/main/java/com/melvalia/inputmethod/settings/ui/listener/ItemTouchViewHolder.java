/*
 * Hooks a view holder implements to react when a drag begins and ends.
 */
package com.melvalia.inputmethod.settings.ui.listener;

public interface ItemTouchViewHolder {
  void onItemSelected();
  void onItemClear();
}
