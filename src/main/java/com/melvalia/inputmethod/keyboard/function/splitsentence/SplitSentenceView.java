/*
 * UI-thread callbacks the presenter uses to show loading and then the split sentences.
 */
package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.support.annotation.UiThread;

import java.util.List;

public interface SplitSentenceView {
    @UiThread
    void showLoading();

    @UiThread
    void showSentences(List<String> sentence);
}
