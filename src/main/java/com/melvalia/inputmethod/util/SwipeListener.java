/*
 * Maps a fling to a vertical swipe callback: a positive velocityY, downward on screen, calls
 * onSwipeDown, and zero or negative calls onSwipeUp. Returning false leaves the event unconsumed.
 */
package com.melvalia.inputmethod.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SwipeListener extends GestureDetector.SimpleOnGestureListener {

  private static final String TAG = "b";

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (velocityY > 0) {
          onSwipeDown();
      } else {
          onSwipeUp();
      }
      return false;
  }

  public abstract void onSwipeUp();
  public abstract void onSwipeDown();
}
