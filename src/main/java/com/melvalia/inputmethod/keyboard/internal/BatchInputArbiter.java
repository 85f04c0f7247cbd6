package com.melvalia.inputmethod.keyboard.internal;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.android.inputmethod.latin.common.InputPointers;

/**
 * Collects one pointer's stroke and decides when it becomes a gesture (batch input): far and fast
 * enough, long enough after the down and not during fast typing. It then reports the stroke's
 * points to its listener while the finger moves and when it lifts.
 */
public final class BatchInputArbiter {
    public interface Listener {
        void onStartBatchInput(@NonNull MotionEvent me);

        void onUpdateBatchInput(@NonNull InputPointers batchPointers, long moveEventTime);

        void onStartUpdateBatchInputTimer();

        void onEndBatchInput(@NonNull InputPointers batchPointers, long upEventTime);
    }

    private static final int DEFAULT_CAPACITY = 128;

    private final int mPointerId;
    private final GestureStrokeRecognitionParams mParams;
    private final InputPointers mPointers = new InputPointers(DEFAULT_CAPACITY);

    private int mKeyWidth;
    private int mKeyboardHeight;
    private long mDownTime;
    private int mStartX;
    private int mStartY;
    private int mLastX;
    private int mLastY;
    private long mLastUpdateTime;
    private boolean mAfterFastTyping;
    private boolean mInBatchInput;

    public BatchInputArbiter(final int pointerId, final GestureStrokeRecognitionParams params) {
        mPointerId = pointerId;
        mParams = params;
    }

    public void setKeySize(final int keyWidth, final int keyboardHeight) {
        mKeyWidth = keyWidth;
        mKeyboardHeight = keyboardHeight;
    }

    public void startBatchInput(final int x, final int y, final long downTime,
                                final long lastTypingTime, final int activePointerCount) {
        mDownTime = downTime;
        mAfterFastTyping = downTime - lastTypingTime < mParams.mTypingTimeWindow;
        mInBatchInput = false;
        mPointers.reset();
        mStartX = x;
        mStartY = y;
        addPoint(x, y, downTime);
    }

    /**
     * Milliseconds from the down to eventTime.
     */
    public int getSampledInput(final long eventTime) {
        return (int) (eventTime - mDownTime);
    }

    private void addPoint(final int x, final int y, final long eventTime) {
        mPointers.addPointer(x, y, mPointerId, getSampledInput(eventTime));
        mLastX = x;
        mLastY = y;
    }

    /**
     * Returns false when the point lies a keyboard height or more above the keyboard, which ends
     * the stroke.
     */
    public boolean addMovePoint(final int x, final int y, final long eventTime,
                                final boolean isMajorEvent, final Listener listener) {
        if (y < -mKeyboardHeight) {
            return false;
        }
        if (Math.hypot(x - mLastX, y - mLastY) >= mParams.mSamplingMinimumDistance * mKeyWidth) {
            addPoint(x, y, eventTime);
        }
        return true;
    }

    private boolean isStartOfAGesture() {
        if (mAfterFastTyping || mPointers.getPointerSize() < 2) {
            return false;
        }
        final int[] times = mPointers.getTimes();
        final int elapsed = times[mPointers.getPointerSize() - 1];
        if (elapsed < mParams.mRecognitionMinimumTime) {
            return false;
        }
        final double distance = Math.hypot(mLastX - mStartX, mLastY - mStartY);
        if (distance < mParams.mStartMinimumDistance * mKeyWidth) {
            return false;
        }
        // Key widths per second.
        final double speed = distance * 1000.0 / elapsed / Math.max(1, mKeyWidth);
        return speed >= mParams.mRecognitionSpeedThreshold;
    }

    public boolean tryStartBatchInput(final Listener listener, final MotionEvent me) {
        if (mInBatchInput) {
            return true;
        }
        if (!isStartOfAGesture()) {
            return false;
        }
        mInBatchInput = true;
        mLastUpdateTime = mDownTime;
        listener.onStartBatchInput(me);
        listener.onStartUpdateBatchInputTimer();
        return true;
    }

    /**
     * Reports the points so far, at most once per recognition update time.
     */
    public void appendEvent(final MotionEvent me, final long eventTime, final Listener listener) {
        if (eventTime - mLastUpdateTime < mParams.mRecognitionUpdateTime) {
            return;
        }
        mLastUpdateTime = eventTime;
        listener.onUpdateBatchInput(mPointers, eventTime);
        listener.onStartUpdateBatchInputTimer();
    }

    public void updateBatchInput(final long elapsedTimeSinceFirstDown, final Listener listener) {
        appendEvent(null, mDownTime + elapsedTimeSinceFirstDown, listener);
    }

    /**
     * Ends the batch when the last pointer lifts; returns whether it ended.
     */
    public boolean finishBatchInput(final MotionEvent me, final long upEventTime,
                                    final int activePointerCount, final Listener listener) {
        if (activePointerCount != 1) {
            return false;
        }
        mInBatchInput = false;
        listener.onEndBatchInput(mPointers, upEventTime);
        return true;
    }
}
