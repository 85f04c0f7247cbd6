/*
 * Per-session state for one input, tied to its settings, a session id and an input type. It keeps
 * a count that only rises and one-way finished and generated marks, and release clears them all.
 */
package com.melvalia.inputmethod.event;

import com.melvalia.inputmethod.preferences.SettingsValues;

public class InputSession {
    public final SettingsValues settings;
    public final long sessionId;
    public final int inputType;

    private int count;

    private boolean hasStarted;
    private boolean finished;

    private boolean generated;
    private boolean hasPending;
    private String pendingText;

    private boolean recording;

    public InputSession(SettingsValues settings, long sessionId, int inputType) {
        count = 0;
        hasStarted = false;
        finished = false;
        generated = false;
        hasPending = false;
        pendingText = null;
        recording = false;
        this.settings = settings;
        this.sessionId = sessionId;
        this.inputType = inputType;
    }

    public void raiseCount(int total) {
        // Keeps the largest total seen. For example, a count of 3 stays 3 after raiseCount(2) and
        // becomes 5 after raiseCount(5).
        count = Math.max(count, total);
    }

    public int getCount() {
        return count;
    }

    public void markFinished() {
        // One-way until release; nothing else here sets it back to false.
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void markGenerated() {
        // Like finished, set only to true until release clears it.
        generated = true;
    }

    public boolean isGenerated() {
        return generated;
    }

    /**
     * Clears the per-session state; the session is not used afterwards.
     */
    public void release() {
        count = 0;
        hasStarted = false;
        finished = false;
        generated = false;
        hasPending = false;
        pendingText = null;
        recording = false;
    }
}
