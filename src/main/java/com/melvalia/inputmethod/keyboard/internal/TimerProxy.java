package com.melvalia.inputmethod.keyboard.internal;

import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.PointerTracker;

/**
 * The timers a PointerTracker runs through its keyboard view: long press, key repeat, typing
 * state and gesture updates.
 */
public interface TimerProxy {
    void startKeyPressTimer(Key key);

    boolean isTypingStateActive();

    void startKeyRepeatTimer(PointerTracker tracker, int repeatCount, int delay);

    void startLongPressTimer(PointerTracker tracker, int delay);

    void cancelLongPressTimer(PointerTracker tracker);

    void cancelKeyRepeatTimer(PointerTracker tracker);

    void cancelKeyTimers(PointerTracker tracker);

    void cancelPendingKeyTimers(PointerTracker tracker);

    void startUpdateBatchInputTimer(PointerTracker tracker);

    void cancelUpdateBatchInputTimer();
}
