/*
 * Keeps the gesture switches in one shared instance. Separate setters record dictionary
 * availability, the user setting, the editor's allowance, both swipe directions and hand input,
 * and the getters report or combine them. Nothing here orders the calls: each getter reads
 * whatever the setters last stored.
 */
package com.melvalia.inputmethod.keyboard.internal;

/**
 * Whether gestures and key swipes are on: gesture typing needs the user's setting, an editor
 * that takes suggestions and a main dictionary; the hand-input keyboard takes its own strokes.
 */
public final class GestureEnabler {
    /**
     * Created once when the class loads. Every flag below starts false, so all gestures stay off
     * until a setter turns them on.
     */
    private static final GestureEnabler sInstance = new GestureEnabler();

    private boolean mMainDictionaryAvailable;
    private boolean mGestureHandlingEnabledByUser;
    private boolean mGestureHandlingEnabledByEditor;
    private boolean mSwipeUpEnabled;
    private boolean mSwipeDownEnabled;
    private boolean mInHandInputEnabled;

    public static GestureEnabler getInstance() {
        return sInstance;
    }

    public void setMainDictionaryAvailability(final boolean mainDictionaryAvailable) {
        mMainDictionaryAvailable = mainDictionaryAvailable;
    }

    public void setHandlingEnabledByUser(final boolean enabledByUser) {
        mGestureHandlingEnabledByUser = enabledByUser;
    }

    public void setHandlingEnabledByEditor(final boolean enabledByEditor) {
        mGestureHandlingEnabledByEditor = enabledByEditor;
    }

    public void setSwipeUpEnabled(final boolean enabled) {
        mSwipeUpEnabled = enabled;
    }

    public void setSwipeDownEnabled(final boolean enabled) {
        mSwipeDownEnabled = enabled;
    }

    public void setInHandInputEnabled(final boolean enabled) {
        mInHandInputEnabled = enabled;
    }

    /**
     * True only when all three flags are true. For example, a missing main dictionary turns
     * gesture typing off even if the user and the editor allow it.
     */
    public boolean isGestureEnabledByUser() {
        return mMainDictionaryAvailable && mGestureHandlingEnabledByUser && mGestureHandlingEnabledByEditor;
    }

    /**
     * Reports only the hand-input flag and ignores the three flags combined above.
     */
    public boolean isGestureInputEnabled() {
        return mInHandInputEnabled;
    }

    public boolean isSwipeUpEnabled() {
        return mSwipeUpEnabled;
    }

    public boolean isSwipeDownEnabled() {
        return mSwipeDownEnabled;
    }
}
