package com.melvalia.inputmethod.settings.ui.listener;

/**
 * Receives drag and swipe results from ItemMoveCallback as adapter positions.
 */
public interface ItemMoveListener {

  /**
   * 交换两个item后调用
   *
   * @param oldPosition 移动的item
   * @param newPosition 交换到的item
   * @return 是否移动
   */
  boolean onItemMove(int oldPosition, int newPosition);

  /**
   * 滑动某个item结束后
   */
  void onItemSwiped(int index);
}
