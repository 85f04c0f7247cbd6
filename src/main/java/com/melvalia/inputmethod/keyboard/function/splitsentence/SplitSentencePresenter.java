/*
 * Splits text into sentences for a SplitSentenceView, trying the remote splitter first and falling
 * back to the local one when the remote result has fewer than two parts. One shared instance keeps
 * a weak reference to the latest view. isBusy blocks overlapping requests, and isCancelled makes
 * callbacks that arrive after cancel do nothing. Every result reaches the view through onResult,
 * which also clears isBusy.
 */
package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * 分句视图控制器
 */

public class SplitSentencePresenter implements SplitRequestHandler {

    private boolean isBusy = false;
    /**
     * Starts true and is set false only when split begins a request.
     */
    private boolean isCancelled = true;

    private WeakReference<SplitSentenceView> viewRef;

    private SentenceSplitter localStrategy;
    private SentenceSplitter remoteStrategy;

    private static SplitRequestHandler instance;

    private SplitSentencePresenter() {
        localStrategy = new DefaultSentenceSplitter();
        remoteStrategy = new RemoteSplitStrategy();
    }

    /**
     * The view is rebound on every call, so the most recent caller's view receives results,
     * including results for a request already in flight.
     */
    public static synchronized SplitRequestHandler getInstance(@NonNull SplitSentenceView view) {
        if (instance == null) {
            instance = new SplitSentencePresenter();
        }
        ((SplitSentencePresenter) instance).setView(view);
        return instance;
    }

    public void setView(@NonNull SplitSentenceView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void split(final String text) {
        // A call made while a request is running is dropped, not queued.
        if (isBusy) {
            return;
        }

        isBusy = true;
        isCancelled = false;

        SplitSentenceView view = viewRef.get();
        if (view != null) {
            view.showLoading();
            splitRemote(text);
        } else {
            // Without a live view no request is started, so busy is released at once.
            isBusy = false;
        }
    }

    @Override
    public void cancel() {
        isCancelled = true;
        isBusy = false;

        localStrategy.cancel();
        remoteStrategy.cancel();

        // The view receives an empty list even when no request was running.
        onResult(Collections.<String>emptyList());
    }

    private void splitRemote(final String text) {
        remoteStrategy.split(text, new SentenceSplitter.ResultCallback() {
            @Override
            @UiThread
            public void onSentencesReady(@NonNull List<String> result) {
                if (isCancelled) {
                    return;
                }

                int size = result.size();
                // For example, if the remote splitter returns the whole text as one item, size is
                // 1 and the local splitter is tried instead.
                if (size == 0 || size == 1) {
                    // 切词失败，尝试使用本地策略
                    splitLocal(text);
                } else {
                    // 切词成功
                    onResult(result);
                }
            }
        });
    }

    private void splitLocal(final String text) {
        localStrategy.split(text, new SentenceSplitter.ResultCallback() {
            @Override
            @UiThread
            public void onSentencesReady(@NonNull List<String> result) {
                if (isCancelled) {
                    return;
                }

                // When the local splitter also finds nothing, the original text comes back as the
                // only item, so this path always yields at least one sentence.
                if (result.isEmpty()) {
                    // 切词失败，直接将原文返回
                    result.add(text);
                }
                onResult(result);
            }
        });
    }

    @UiThread
    private void onResult(@NonNull List<String> sentences) {
        isBusy = false;
        SplitSentenceView view = viewRef.get();
        if (view != null) {
            view.showSentences(sentences);
        }
    }

    public boolean isBusy() {
        return isBusy;
    }
}
