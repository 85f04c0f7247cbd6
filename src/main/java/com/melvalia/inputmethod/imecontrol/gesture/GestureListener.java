/*
 * Four pointer callbacks a touch handler delivers: down with a TouchSample and its MotionEvent,
 * then move, up, and cancel by pointer id.
 */
package com.melvalia.inputmethod.imecontrol.gesture;

import android.view.MotionEvent;

public interface GestureListener {
    boolean onPointerCancel(int pointerId);

    boolean onPointerMove(MotionEvent motionEvent);

    boolean onPointerDown(TouchSample touchSample, MotionEvent motionEvent);

    boolean onPointerUp(MotionEvent motionEvent);

    /**
     * Every callback here does nothing and returns false, for use where a listener must be
     * supplied but nothing should react.
     */
    GestureListener EMPTY = new GestureListener() {
        @Override
        public boolean onPointerCancel(int pointerId) {
            return false;
        }

        @Override
        public boolean onPointerMove(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onPointerDown(TouchSample touchSample, MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onPointerUp(MotionEvent motionEvent) {
            return false;
        }
    };
}
