/*
 * Turns a stream of touch events into a long-press signal followed by single-step cursor moves in
 * four directions. ACTION_DOWN schedules a long-press message after the system long-press timeout;
 * only once that message has run do ACTION_MOVE events count, each move past a slop along its
 * dominant axis posting one direction message. ACTION_UP or ACTION_CANCEL cancels every pending
 * message and, if the long press had started, reports its end. All listener calls go through a
 * Handler on the main looper, and the listener falls back to a no-op object so calls never need a
 * null check.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting.textedit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.util.LogUtils;

public class MoveCursorHelper {

    private static final String TAG = "a";
    /**
     * lastX/lastY is the reference point that each move is measured from; it moves only when a
     * step is posted or on the first move after the long press.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Thresholds a move must exceed along its axis before it counts as a step; derived from the
     * system touch slop in the constructor.
     */
    private final float horizontalSlop, verticalSlop;
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * Set only by the long-press message; while false, ACTION_MOVE events are ignored entirely.
     */
    private boolean longPressed = false;

    /**
     * Set on every ACTION_DOWN so the first move after the long press only records a reference
     * point; without it the first delta would be measured from 0,0 or from the previous gesture's
     * point.
     */
    private boolean skipNextMove = false;

    private MoveCursorListener listener = MoveCursorListener.NO_OP;

    public MoveCursorHelper() {
        // Example: a scaled touch slop of 24 px gives a horizontal slop of 8 px and a vertical
        // slop of 12 px, so sideways steps trigger on shorter drags than vertical ones.
        ViewConfiguration vc = ViewConfiguration.get(HitapApp.initConfig());

        // 减小默认左右、垂直滑动的距离，更容易移动触发移动光标
        horizontalSlop = vc.getScaledTouchSlop() / 3f;
        verticalSlop = vc.getScaledTouchSlop() / 2f;

        LogUtils.log(TAG, "mHorizontalTouchSlop:" + horizontalSlop +
                ", mVerticalTouchSlop:" + verticalSlop);
    }

    private static final int MSG_LONG_PRESS = 1;
    private static final int MSG_MOVE_LEFT = 2;
    private static final int MSG_MOVE_RIGHT = 3;
    private static final int MSG_MOVE_UP = 4;
    private static final int MSG_MOVE_DOWN = 5;

    /**
     * Main-looper handler: every listener call runs on the UI thread, and pending direction
     * messages can be cancelled by what code before they run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LONG_PRESS:
                    LogUtils.log(TAG, "MoveCursorHelper MSG_LONG_PRESS");
                    longPressed = true;
                    listener.onLongPress();
                    break;
                case MSG_MOVE_LEFT:
                    LogUtils.log(TAG, "MoveCursorHelper MSG_MOVE_LEFT");
                    listener.moveLeft();
                    break;
                case MSG_MOVE_RIGHT:
                    LogUtils.log(TAG, "MoveCursorHelper MSG_MOVE_RIGHT");
                    listener.moveRight();
                    break;
                case MSG_MOVE_UP:
                    LogUtils.log(TAG, "MoveCursorHelper MSG_MOVE_UP");
                    listener.moveUp();
                    break;
                case MSG_MOVE_DOWN:
                    LogUtils.log(TAG, "MoveCursorHelper MSG_MOVE_DOWN");
                    listener.moveDown();
                    break;
            }
        }
    };

    public void handleTouchEvent(MotionEvent event) {
        final int act = event.getActionMasked();
        final float x = event.getX();
        final float y = event.getY();

        switch (act) {
            case MotionEvent.ACTION_DOWN:
                skipNextMove = true;
                downX = x;
                downY = y;

                // Removing first keeps at most one long-press message queued if two downs arrive
                // without an up.
                handler.removeMessages(MSG_LONG_PRESS);
                handler.sendEmptyMessageDelayed(MSG_LONG_PRESS, longPressTimeout);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the reference point; the next gesture's skipNextMove step sets a real one
                // before any delta is used.
                lastX = 0;
                lastY = 0;

                handler.removeMessages(MSG_LONG_PRESS);
                handler.removeMessages(MSG_MOVE_LEFT);
                handler.removeMessages(MSG_MOVE_RIGHT);
                handler.removeMessages(MSG_MOVE_UP);
                handler.removeMessages(MSG_MOVE_DOWN);

                // onLongPressEnd is reported only if onLongPress was actually reported, keeping
                // the two calls paired.
                if (longPressed) {
                    longPressed = false;
                    listener.onLongPressEnd();
                }
                LogUtils.log(TAG, "MoveCursorHelper " + LogUtils.actionToString(act));
                break;
            case MotionEvent.ACTION_MOVE:
                if (longPressed) {
                    if (skipNextMove) {
                        skipNextMove = false;
                        lastX = x;
                        lastY = y;
                        break;
                    }
                    LogUtils.log(TAG, "------------------------------mNeedProcessMoveCursor------------------------------");
                    // Checks run left, right, up, down, and the first match wins; when no check
                    // matches, the reference point stays put so small movements add up until one
                    // exceeds a slop.
                    if (isMovingLeft(x, y)) {
                        // Only the newest direction is left pending; older queued steps in other
                        // directions are dropped.
                        handler.removeMessages(MSG_MOVE_RIGHT);
                        handler.removeMessages(MSG_MOVE_UP);
                        handler.removeMessages(MSG_MOVE_DOWN);

                        LogUtils.log(TAG, "sendEmptyMessageDelayed MSG_MOVE_LEFT");
                        // A delay of 0 still posts, so the listener runs on a later turn of the
                        // main loop rather than inside this call.
                        handler.sendEmptyMessageDelayed(MSG_MOVE_LEFT, 0);

                        // Resetting the reference here means each further step needs another
                        // slop's worth of movement from this point.
                        lastX = x;
                        lastY = y;
                    } else if (isMovingRight(x, y)) {
                        handler.removeMessages(MSG_MOVE_LEFT);
                        handler.removeMessages(MSG_MOVE_UP);
                        handler.removeMessages(MSG_MOVE_DOWN);

                        LogUtils.log(TAG, "sendEmptyMessageDelayed MSG_MOVE_RIGHT");
                        handler.sendEmptyMessageDelayed(MSG_MOVE_RIGHT, 0);

                        lastX = x;
                        lastY = y;
                    } else if (isMovingUp(x, y)) {
                        handler.removeMessages(MSG_MOVE_LEFT);
                        handler.removeMessages(MSG_MOVE_RIGHT);
                        handler.removeMessages(MSG_MOVE_DOWN);

                        LogUtils.log(TAG, "sendEmptyMessageDelayed MSG_MOVE_UP");
                        handler.sendEmptyMessageDelayed(MSG_MOVE_UP, 0);

                        lastX = x;
                        lastY = y;
                    } else if (isMovingDown(x, y)) {
                        handler.removeMessages(MSG_MOVE_LEFT);
                        handler.removeMessages(MSG_MOVE_RIGHT);
                        handler.removeMessages(MSG_MOVE_UP);

                        LogUtils.log(TAG, "sendEmptyMessageDelayed MSG_MOVE_DOWN");
                        handler.sendEmptyMessageDelayed(MSG_MOVE_DOWN, 0);

                        lastX = x;
                        lastY = y;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Left wins only when horizontal movement strictly dominates; example with lastX 100 and
     * horizontal slop 8: x 90 with a vertical delta of 3 gives dx = -10, |dx| > 3 and 10 > 8, so
     * true.
     */
    private boolean isMovingLeft(float x, float y) {
        float scrollX = x - lastX;
        float scrollY = y - lastY;

        return Math.abs(scrollX) > Math.abs(scrollY) &&
                scrollX < 0 && Math.abs(scrollX) > horizontalSlop;
    }

    private boolean isMovingRight(float x, float y) {
        float scrollX = x - lastX;
        float scrollY = y - lastY;

        return Math.abs(scrollX) > Math.abs(scrollY) &&
                scrollX > 0 && Math.abs(scrollX) > horizontalSlop;
    }

    /**
     * Uses <= on the axis test, so an exact diagonal counts as vertical: a delta of (-13, -13)
     * with vertical slop 12 is read as up, not left.
     */
    private boolean isMovingUp(float x, float y) {
        float scrollX = x - lastX;
        float scrollY = y - lastY;
        LogUtils.log(TAG, "scrollX:" + scrollX + ", scrollY:" + scrollY);

        return Math.abs(scrollX) <= Math.abs(scrollY) &&
                scrollY < 0 && Math.abs(scrollY) > verticalSlop;
    }

    private boolean isMovingDown(float x, float y) {
        float scrollX = x - lastX;
        float scrollY = y - lastY;

        return Math.abs(scrollX) <= Math.abs(scrollY) &&
                scrollY > 0 && Math.abs(scrollY) > verticalSlop;
    }

    /**
     * Used when the owner goes away: ends an active long press, drops the listener and removes
     * every queued message, so no callback arrives afterwards.
     */
    public void reset() {
        if (longPressed) {
            longPressed = false;
            listener.onLongPressEnd();
        }
        setListener(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Null is mapped to NO_OP so the handler can call the listener without checks.
     */
    public void setListener(MoveCursorListener listener) {
        if (listener == null)
            this.listener = MoveCursorListener.NO_OP;
        else
            this.listener = listener;
    }

    /**
     * Callbacks from the helper, all delivered on the main thread through its handler.
     */
    public interface MoveCursorListener {
        void onLongPress();

        void onLongPressEnd();

        void moveLeft();

        void moveRight();

        void moveUp();

        void moveDown();

        /**
         * Empty implementation used instead of null when no listener is set.
         */
        MoveCursorListener NO_OP = new MoveCursorListener() {
            @Override
            public void onLongPress() {

            }

            @Override
            public void onLongPressEnd() {

            }

            @Override
            public void moveLeft() {

            }

            @Override
            public void moveRight() {

            }

            @Override
            public void moveUp() {

            }

            @Override
            public void moveDown() {

            }
        };
    }
}
