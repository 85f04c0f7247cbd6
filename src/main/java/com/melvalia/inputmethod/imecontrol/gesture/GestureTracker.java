/*
 * Follows one pointer at a time and reports it to a TrackerCallback. A down event claims its
 * pointer when none is active. Moves and ups are accepted only when the pointer at the event's
 * action index matches, and an up or a cancel for that pointer releases it so the next down can
 * start a new track. Each callback gets a track from PointerTrack.obtain that holds only the
 * current event's samples. Every handler returns true, even for events it ignores.
 */
package com.melvalia.inputmethod.imecontrol.gesture;

import android.view.MotionEvent;

public class GestureTracker implements GestureListener {
    private final TrackerCallback callback;

    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;

    public GestureTracker(TrackerCallback callback) {
        this.callback = callback;
        init();
    }


    public void init() {
    }

    @Override
    public boolean onPointerDown(TouchSample touchSample, MotionEvent motionEvent) {
        // A second finger going down while one is tracked is ignored.
        if (activePointerId == -1) {
            activePointerId = touchSample.getPointerId();

            PointerTrack track = PointerTrack.obtain(activePointerId);
            track.addSample(touchSample);
            track.addMotionEvent(motionEvent);

            callback.onTrackStart(track);
        }

        return true;
    }

    @Override
    public boolean onPointerMove(MotionEvent motionEvent) {
        if (activePointerId == actionPointerId(motionEvent)) {

            PointerTrack track = PointerTrack.obtain(activePointerId);
            track.addMotionEvent(motionEvent);

            callback.onTrackMove(track);
        }

        return true;
    }

    @Override
    public boolean onPointerUp(MotionEvent motionEvent) {
        if (activePointerId == actionPointerId(motionEvent)) {
            PointerTrack track = PointerTrack.obtain(activePointerId);
            track.addMotionEvent(motionEvent);

            callback.onTrackEnd(track);
            activePointerId = -1;
        }

        return true;
    }

    @Override
    public boolean onPointerCancel(int pointerId) {
        if (activePointerId == pointerId) {
            callback.onTrackCancel(pointerId);
            activePointerId = -1;
        }
        return true;
    }

    private int actionPointerId(MotionEvent motionEvent) {
        if (motionEvent == null) return -1;
        return motionEvent.getPointerId(motionEvent.getActionIndex());
    }
}
