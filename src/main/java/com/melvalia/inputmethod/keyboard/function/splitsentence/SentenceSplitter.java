package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import java.util.List;

/**
 * Clients call split on the UI thread and get the result on the UI thread.
 */
public interface SentenceSplitter {
    /**
     * Split the given text into sentences
     * Client of the splitter must call this method from the UI thread
     *
     * @param text     Text to split
     * @param callback receives the result on the UI thread
     */
    void split(String text, ResultCallback callback);

    /**
     * Cancel the splitting operation
     */
    void cancel();

    interface ResultCallback {
        /**
         * Called on the UI thread with a non-null list.
         */
        @UiThread
        void onSentencesReady(@NonNull List<String> sentences);
    }
}
