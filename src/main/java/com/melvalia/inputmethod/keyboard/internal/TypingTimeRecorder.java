package com.melvalia.inputmethod.keyboard.internal;

/**
 * Remembers when letters were typed and when the last gesture ended, to tell fast typing from a
 * gesture and to hold key previews back right after a gesture.
 */
public final class TypingTimeRecorder {
    private final int mStaticTimeThresholdAfterFastTyping;
    private final int mSuppressKeyPreviewAfterBatchInputDuration;
    private long mLastTypingTime;
    private long mLastBatchInputTime;

    public TypingTimeRecorder(final int staticTimeThresholdAfterFastTyping,
                              final int suppressKeyPreviewAfterBatchInputDuration) {
        mStaticTimeThresholdAfterFastTyping = staticTimeThresholdAfterFastTyping;
        mSuppressKeyPreviewAfterBatchInputDuration = suppressKeyPreviewAfterBatchInputDuration;
    }

    public void recordInput(final int code, final long eventTime) {
        if (!Character.isLetter(code)) {
            return;
        }
        mLastTypingTime = eventTime;
    }

    public void recordBatchInputEnd(final long eventTime) {
        mLastBatchInputTime = eventTime;
    }

    public long getLastTypingTime() {
        return mLastTypingTime;
    }

    public boolean isRecentTyping(final long eventTime) {
        return eventTime - mLastTypingTime < mStaticTimeThresholdAfterFastTyping;
    }

    public boolean isSuppressingKeyPreview(final long eventTime) {
        return eventTime - mLastBatchInputTime < mSuppressKeyPreviewAfterBatchInputDuration;
    }
}
