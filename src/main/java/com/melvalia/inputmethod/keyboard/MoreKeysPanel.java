package com.melvalia.inputmethod.keyboard;

import android.content.Context;
import android.view.ViewGroup;

import com.melvalia.inputmethod.imecontrol.utils.ViewLayoutHelper;

/**
 * The small keyboard of a key's more keys, shown over the main keyboard on a long press. It
 * takes the pointer that opened it: the key under the finger is highlighted and typed when the
 * finger lifts.
 */
public class MoreKeysPanel extends KeyboardView {
    private final KeyDetector mKeyDetector = new KeyDetector() {
        @Override
        public boolean alwaysAllowsKeySelectionByDraggingFinger() {
            return true;
        }
    };
    private PointerTracker mPointerTracker;
    private KeyboardActionListener mListener = KeyboardActionListener.EMPTY_LISTENER;
    private Key mCurrentKey;
    private int mOriginX;
    private int mOriginY;

    public MoreKeysPanel(final Context context) {
        super(context, null);
    }

    /**
     * Shows the panel in the container at (x, y); touches arrive in the coordinates of the view
     * that opened it, and (originX, originY) is the panel's place in them.
     */
    public void showMoreKeysPanel(final ViewGroup container, final Keyboard keyboard,
                                  final int originX, final int originY, final int x, final int y,
                                  final PointerTracker tracker, final KeyboardActionListener listener) {
        removeFromParent();
        setKeyboard(keyboard);
        mKeyDetector.setKeyboard(keyboard, 0, 0);
        mPointerTracker = tracker;
        mListener = listener;
        mOriginX = originX;
        mOriginY = originY;
        mCurrentKey = null;
        container.addView(this, ViewLayoutHelper.createLayoutParams(container,
                keyboard.mOccupiedWidth, keyboard.mOccupiedHeight));
        ViewLayoutHelper.setLayoutBounds(this, x, y, keyboard.mOccupiedWidth, keyboard.mOccupiedHeight);
    }

    public PointerTracker getPointTracker() {
        return mPointerTracker;
    }

    public int translateX(final int x) {
        return x - mOriginX;
    }

    public int translateY(final int y) {
        return y - mOriginY;
    }

    private void selectKey(final int x, final int y) {
        final Key key = mKeyDetector.detectHitKey(x, y);
        if (key != mCurrentKey) {
            setKeyPressed(mCurrentKey, false);
            mCurrentKey = key;
            setKeyPressed(key, true);
        }
    }

    public void onDownEvent(final int x, final int y, final int pointerId, final long eventTime) {
        selectKey(x, y);
    }

    public void onMoveEvent(final int x, final int y, final int pointerId, final long eventTime) {
        selectKey(x, y);
    }

    /**
     * Types the key under the finger, its text for a text key.
     */
    public void onUpEvent(final int x, final int y, final int pointerId, final long eventTime) {
        selectKey(x, y);
        final Key key = mCurrentKey;
        if (key == null) {
            return;
        }
        setKeyPressed(key, false);
        final int code = key.getCode();
        mListener.onPressKey(code, 0, true);
        if (code == Key.CODE_OUTPUT_TEXT) {
            mListener.onTextInput(key.getOutputText(), true);
        } else {
            mListener.onCodeInput(code, -1, -1, false, KeyboardActionListener.CALL_ON_CODE_INPUT_FROM_MORE_KEYBOARD);
        }
        mListener.onReleaseKey(code, false);
        mCurrentKey = null;
    }

    public void dismissMoreKeysPanel() {
        removeFromParent();
        mPointerTracker = null;
    }

    public void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
