package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.melvalia.inputmethod.util.AsyncHandler;

import java.util.List;

/**
 * Wrap the sentence splitting in another thread
 */
public abstract class AsyncSentenceSplitter implements SentenceSplitter {

    /**
     * Both handlers are static, so every splitter instance shares them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static AsyncHandler worker = new AsyncHandler();

    protected volatile boolean cancelled = false;
    private volatile int cancelGeneration = 0;

    AsyncSentenceSplitter() {
    }

    @Override
    public void split(final String text, final ResultCallback callback) {
        // Reset before posting, so a split made after a cancel delivers its result again.
        cancelled = false;
        final int generation = cancelGeneration;
        onSplitStart();
        worker.postDelayed(new Runnable() {
            @Override
            public void run() {
                final List<String> result = splitText(text);
                // The result always returns to the main thread, where a result from a cancelled
                // split is dropped, and otherwise deliverResult decides whether to drop it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != cancelGeneration) {
                            return;
                        }
                        deliverResult(result, callback);
                    }
                });
            }
        }, 0L);
    }

    /**
     * Actual implementation of sentence splitting.
     * This method is run in a separate (non-ui) thread
     * @return result sentences
     */
    @NonNull
    protected abstract List<String> splitText(String text);

    /**
     * Return the {@code result} to client
     */
    @UiThread
    protected abstract void deliverResult(@NonNull List<String> result, ResultCallback callback);

    /**
     * Called when {@link #split(String, ResultCallback)} starts, on the calling thread
     */
    @UiThread
    protected void onSplitStart() {
    }

    @Override
    public void cancel() {
        // The flag covers work already running on the worker; subclasses check it when delivering.
        cancelled = true;
        cancelGeneration++;
        worker.cancelAll();
    }
}
