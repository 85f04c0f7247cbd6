/*
 * A mutable touch point with a pointer id and a timestamp. Its setters return this, so a sample
 * can be built in one chained expression.
 */
package com.melvalia.inputmethod.imecontrol.gesture;

public class TouchSample {
    private float x;
    private float y;
    private int pointerId;
    private long time;

    public TouchSample setX(float x) {
        this.x = x;
        return this;
    }

    public TouchSample setY(float y) {
        this.y = y;
        return this;
    }

    public TouchSample setPointerId(int pointerId) {
        this.pointerId = pointerId;
        return this;
    }

    public TouchSample setTime(long time) {
        this.time = time;
        return this;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getPointerId() {
        return pointerId;
    }

    public long getTime() {
        return time;
    }

    /**
     * The pointer id is not checked, so a sample at (0, 0) with time 0 counts as empty and
     * addSample drops it.
     */
    public boolean isEmpty() {
        return x == 0 && y == 0 && time == 0;
    }
}
