/*
 * Callback contract through which keyboards report input: key codes and text, key press and
 * release, the start, update, end and cancel of batch input, custom requests, custom image emoji
 * and switching to the alphabet keyboard. Adapter implements every method as a no-op, and its
 * onCustomRequest returns false. EMPTY_LISTENER is a shared Adapter, so callers can always hold a
 * non-null listener. The four CALL_ON_CODE_INPUT_ constants name int values 0 to 3 for where a
 * code input came from.
 */
package com.melvalia.inputmethod.keyboard;

import android.net.Uri;
import android.view.MotionEvent;

import com.android.inputmethod.latin.common.InputPointers;

public abstract interface KeyboardActionListener
{
  public static final int CALL_ON_CODE_INPUT_FROM_EMOJI_OR_SYMBOL = 3;

  public static final int CALL_ON_CODE_INPUT_FROM_MAIN_KEYBOARD = 1;

  public static final int CALL_ON_CODE_INPUT_FROM_MORE_KEYBOARD = 2;

  public static final int CALL_ON_CODE_INPUT_FROM_NO_SPECIFY = 0;

  /**
   * Adapter keeps no fields, so this one instance can be shared by every caller that needs a
   * do-nothing listener.
   */
  public static final KeyboardActionListener EMPTY_LISTENER = new Adapter();

  public abstract void onTextInput(String text, boolean isMap);

  public abstract void onCancelBatchInput();

  public abstract void onCancelInput();

  public abstract void onCodeInput(int primaryCode, int x, int y, boolean isKeyCodesSet, int sourceIndex);

  public abstract void onCustomImageEmoji(Uri uri);

  public abstract boolean onCustomRequest(int primaryCode);

  public abstract void onEndBatchInput(InputPointers pointers);

  public abstract void onFinishSlidingInput();

  public abstract void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer);

  public abstract void onReleaseKey(int primaryCode, boolean withSliding);

  public abstract void onStartBatchInput(MotionEvent event);

  public abstract void onUpdateBatchInput(InputPointers pointers);

  public abstract void switchToAlphaKeyboard(boolean isMap);

  /**
   * Subclasses override only the callbacks they need. The rest stay empty.
   */
  public static class Adapter
    implements KeyboardActionListener
  {
    public void onTextInput(String text, boolean isMap) {}

    public void onCancelBatchInput() {}

    public void onCancelInput() {}

    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyCodesSet, int sourceIndex) {}

    public void onCustomImageEmoji(Uri uri) {}

    /**
     * The only method here that returns a value, and its default is false.
     */
    public boolean onCustomRequest(int primaryCode) {return false;}

    public void onEndBatchInput(InputPointers pointers) {}

    public void onFinishSlidingInput() {}

    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {}

    public void onReleaseKey(int primaryCode, boolean withSliding) {}

    public void onStartBatchInput(MotionEvent event) {}

    public void onUpdateBatchInput(InputPointers pointers) {}

    public void switchToAlphaKeyboard(boolean isMap) {}
  }
}
