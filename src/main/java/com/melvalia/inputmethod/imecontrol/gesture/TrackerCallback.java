/*
 * Receives one tracked pointer's start, each move, and then its end or cancellation.
 */
package com.melvalia.inputmethod.imecontrol.gesture;

public interface TrackerCallback {
    void onTrackStart(PointerTrack pointerTrack);

    void onTrackMove(PointerTrack pointerTrack);

    void onTrackCancel(int pointerId);

    void onTrackEnd(PointerTrack pointerTrack);
}
