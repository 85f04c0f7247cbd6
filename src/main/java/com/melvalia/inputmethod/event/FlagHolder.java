package com.melvalia.inputmethod.event;

/**
 * Two flags that start false. Only setters are exposed here.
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
}
