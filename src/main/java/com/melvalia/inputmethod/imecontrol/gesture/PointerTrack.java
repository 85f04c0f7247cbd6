/*
 * Collects one pointer's path as parallel lists of x, y and time, with each time stored as an int
 * offset from baseTime, the uptime when the class loaded. Instances come only from obtain, which
 * reuses tracks from a linked free list guarded by poolLock. They go back through recycle, which
 * clears them and keeps at most MAX_RECYCLE_SIZE in the pool. addSample and addMotionEvent ignore
 * input for any other pointer id and always append to all three lists together, so the lists stay
 * the same length.
 */
package com.melvalia.inputmethod.imecontrol.gesture;

import android.os.SystemClock;
import android.view.MotionEvent;

public class PointerTrack {
    /**
     * Head of the free list; pooled tracks are chained through next.
     */
    private static PointerTrack sPool;
    private static int poolSize;

    private final FloatList xs, ys;
    private final IntList times;
    private PointerTrack next;
    /**
     * Set by reset and cleared by obtain, so a second recycle of the same track returns early and
     * the track cannot enter the pool twice.
     */
    private boolean recycled = false;

    private final static Object poolLock = new Object();

    private static long baseTime;
    private int pointerId = -1;

    private PointerTrack(int pointerId) {
        this.pointerId = pointerId;

        xs = new FloatList();
        ys = new FloatList();
        times = new IntList();
    }

    public void addSample(TouchSample touchSample) {
        if (touchSample == null || touchSample.isEmpty() || touchSample.getPointerId() != pointerId) {
            return;
        }
        xs.add(touchSample.getX());
        ys.add(touchSample.getY());
        times.add(toRelativeTime(touchSample.getTime()));
    }

    public void addMotionEvent(MotionEvent motionEvent) {
        if (motionEvent == null) return;

        int index = motionEvent.getActionIndex();
        int pointerId = motionEvent.getPointerId(index);
        if (this.pointerId != pointerId) return;


        // Historical samples are older batched positions and are added first, so the lists stay in
        // time order with the event's current position last.
        final int count = motionEvent.getHistorySize();
        for (int pos = 0; pos < count; pos++) {
            xs.add(motionEvent.getHistoricalX(index, pos));
            ys.add(motionEvent.getHistoricalY(index, pos));
            times.add(toRelativeTime(motionEvent.getHistoricalEventTime(pos)));
        }

        xs.add(motionEvent.getX(index));
        ys.add(motionEvent.getY(index));
        times.add(toRelativeTime(motionEvent.getEventTime()));
    }

    public float[] getXs() {
        return xs.toArray();
    }

    public float[] getYs() {
        return ys.toArray();
    }

    public int[] getTimes() {
        return times.toArray();
    }

    public int getPointerId() {
        return pointerId;
    }

    /**
     * The cast to int wraps once the difference exceeds Integer.MAX_VALUE milliseconds, about 24.8
     * days after class load.
     */
    private int toRelativeTime(long time) {
        return (int) (time - baseTime);
    }

    public static PointerTrack obtain(int id) {
        synchronized (poolLock) {
            if (sPool != null) {
                final PointerTrack m = sPool;
                sPool = m.next;
                m.next = null;

                m.pointerId = id;
                m.recycled = false;

                --poolSize;
                return m;
            }
        }
        return new PointerTrack(id);
    }


    public final void recycle() {
        if (recycled) return;

        reset();

        synchronized (poolLock) {
            if (poolSize < MAX_RECYCLE_SIZE) {
                next = sPool;
                sPool = this;
                ++poolSize;
            }
        }
    }

    public final void reset() {
        pointerId = -1;

        xs.reset(2);
        ys.reset(2);
        times.reset(2);

        recycled = true;
    }

    private final static int MAX_RECYCLE_SIZE = 15;
    private static final String TAG = "d";

    static {
        baseTime = SystemClock.uptimeMillis();
    }
}
