package com.melvalia.inputmethod;

/**
 * Whether the base resources are ready (set by ThemeManager2 once they are extracted), and when
 * the app started.
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    private final long startTime = System.currentTimeMillis();
    private volatile boolean initialized;

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public long getStartTime() {
        return startTime;
    }
}
