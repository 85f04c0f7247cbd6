package com.melvalia.inputmethod.keyboard.function.splitsentence;

import java.util.Collections;

/**
 * The remote sentence splitter. No splitting service is configured for the app, so every request
 * answers at once with no sentences and the presenter goes on with the local splitter.
 */
public class RemoteSplitStrategy implements SentenceSplitter {

    @Override
    public void split(String text, ResultCallback callback) {
        if (callback != null) {
            callback.onSentencesReady(Collections.<String>emptyList());
        }
    }

    @Override
    public void cancel() {
    }
}
