/*
 * Holds two independent boolean flags with plain setters and getters.
 */
package com.melvalia.inputmethod.event;

/**
 * Two flags that start false.
 */
public class FlagHolder {

    private boolean dirty = false;
    private boolean locked = false;

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isLocked() {
        return locked;
    }
}
