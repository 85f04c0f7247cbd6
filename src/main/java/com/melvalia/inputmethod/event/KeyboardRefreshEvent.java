/*
 * Carries two refresh flags. The one-argument constructor sets forceReload to true, and
 * EventDispatcher hides both views before passing the flags to onKeyboardRefresh.
 */
package com.melvalia.inputmethod.event;

public class KeyboardRefreshEvent {

    public boolean forceRefresh = false;
    public boolean forceReload = false;

    public KeyboardRefreshEvent(boolean forceRefresh) {
        this(forceRefresh, true);
    }

    public KeyboardRefreshEvent(boolean forceRefresh, boolean forceReload) {
        this(forceRefresh, forceReload, false);
    }

    public KeyboardRefreshEvent(boolean forceRefresh, boolean forceReload, boolean show) {
        this.forceRefresh = forceRefresh;
        this.forceReload = forceReload;
    }
}
