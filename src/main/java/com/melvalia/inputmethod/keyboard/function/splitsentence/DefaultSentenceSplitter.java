package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.melvalia.inputmethod.util.WordSplitter;

import java.util.List;

/**
 * Implementation to split sentences into words
 */
public class DefaultSentenceSplitter extends AsyncSentenceSplitter {

    /**
     * Actual implementation of sentence splitting.
     * This method is run in a separate (non-ui) thread
     *
     * @return result sentences
     */
    @Override
    @NonNull
    protected List<String> splitText(String text) {
        // Runs on the worker thread.
        return WordSplitter.splitWords(text);
    }

    /**
     * Return the {@code result} to client
     */
    @Override
    @UiThread
    protected void deliverResult(@NonNull List<String> result, ResultCallback callback) {
        // Drops the result if cancel() was called after this split started, or if no callback was
        // given.
        if (!cancelled && callback != null) {
            callback.onSentencesReady(result);
        }
    }
}
