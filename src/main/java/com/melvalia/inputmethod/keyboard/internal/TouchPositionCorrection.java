package com.melvalia.inputmethod.keyboard.internal;

/**
 * Whether touches are corrected toward key centres when the proximity info is built. The
 * layouts carry no correction data, so it only holds the switch.
 */
public class TouchPositionCorrection {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isValid() {
        return mEnabled;
    }
}
