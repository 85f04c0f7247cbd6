package com.melvalia.inputmethod.stats2;

import com.melvalia.inputmethod.ApiConfig;

/**
 * Keyboard sounds downloaded or used, one report per action.
 */
public class AudioStatistics extends ItemActionStatistics {

    public static AudioStatistics getInstance() {
        return InstanceHolder.instance;
    }

    private AudioStatistics() {
        super(ApiConfig.AUDIO_STATS_URL, "audioId", ".audio");
    }

    /** Records an action ("use", "download") on a sound. */
    public void recordAudioAction(int audioId, String action) {
        recordAction(audioId, action);
    }

    private static class InstanceHolder {
        private static AudioStatistics instance = new AudioStatistics();
    }
}
