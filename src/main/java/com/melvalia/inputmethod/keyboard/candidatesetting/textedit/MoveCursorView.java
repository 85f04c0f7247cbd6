/*
 * Image view that takes the whole touch gesture for cursor movement. It tracks its own pressed
 * state to report clicks, asks its parent not to intercept once the finger moves, and passes every
 * event on to a MoveCursorHelper. The helper's callbacks come back to this view, which clears the
 * pressed state on long press and relays each call to its own listener. The view becomes the
 * helper's listener when attached, and helper.reset on detach removes it and every pending
 * message.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting.textedit;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 控制光标移动的View
 */

public class MoveCursorView extends AppCompatImageView implements MoveCursorHelper.MoveCursorListener {

    /**
     * One helper per view, built in every constructor so it exists before any touch event.
     */
    private MoveCursorHelper helper;
    private float downX, downY;

    /**
     * Records whether the parent was asked not to intercept, so the request is undone exactly once
     * on up or cancel.
     */
    private boolean intercepting = false;

    public MoveCursorView(Context context) {
        super(context);
        initHelper();
    }

    public MoveCursorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public MoveCursorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    private void initHelper() {
        helper = new MoveCursorHelper();
    }

    /**
     * Hooks up the helper here rather than in the constructor because onDetachedFromWindow clears
     * its listener through reset.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        helper.setListener(this);
    }

    /**
     * Always returns true, so this view receives the rest of the gesture after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int act = event.getActionMasked();
        final float x = event.getX();
        final float y = event.getY();

        switch (act) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                // A click is reported only if still pressed, that is the finger stayed inside and
                // no long press cleared the state.
                if (isPressed()) {
                    performClick();
                    setPressed(false);
                }
                if (intercepting) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    intercepting = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isPressed())
                    setPressed(false);
                if (intercepting) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    intercepting = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Made on the first move so the parent cannot take the drag away once cursor
                // movement may start.
                if (!intercepting) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    intercepting = true;
                }

                // Leaving the bounds cancels the pending click, but the helper still tracks the
                // drag.
                if (!isInside(x, y) && isPressed())
                    setPressed(false);
                break;
        }

        // Runs after the view's own handling for every action, so the helper sees the full event
        // stream.
        helper.handleTouchEvent(event);

        return true;
    }

    private boolean isInside(float x, float y) {
        return isInside(x, y, 0);
    }

    /**
     * Offset widens the bounds on all sides; with offset 0 and width 100, x = 99.5 is inside and x
     * = 100 is not.
     */
    private boolean isInside(float x, float y, float offset) {
        return x >= -offset && y >= -offset && x < getWidth() + offset && y < getHeight() + offset;
    }

    /**
     * Outer listener that helper callbacks are relayed to; NO_OP stands in for null.
     */
    private MoveCursorHelper.MoveCursorListener listener = MoveCursorHelper.MoveCursorListener.NO_OP;

    public void setOnMoveCursorListener(MoveCursorHelper.MoveCursorListener listener) {
        if (listener == null)
            this.listener = MoveCursorHelper.MoveCursorListener.NO_OP;
        else
            this.listener = listener;
    }

    /**
     * Clearing the pressed state here means the ACTION_UP that ends the long press does not call
     * performClick.
     */
    @Override
    public void onLongPress() {
        if (isPressed())
            setPressed(false);
        listener.onLongPress();
    }

    @Override
    public void onLongPressEnd() {
        if (isPressed())
            setPressed(false);
        listener.onLongPressEnd();
    }

    @Override
    public void moveLeft() {
        listener.moveLeft();
    }

    @Override
    public void moveRight() {
        listener.moveRight();
    }

    @Override
    public void moveUp() {
        listener.moveUp();
    }

    @Override
    public void moveDown() {
        listener.moveDown();
    }

    /**
     * Overridden to ignore the listener, since long press is reported through the helper instead.
     */
    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        // do not need
    }

    /**
     * Ends any active long press and drops queued messages so no callback reaches a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        helper.reset();
    }
}
