/*
 * Keeps the pointers touching the keyboard in the order they were added, with every access to the
 * list locked on the list itself so that callers on different threads see one queue. Adding a
 * tracker that is already present does nothing, so each pointer appears once, and oldest returns
 * the first entry or null when the queue is empty.
 */
package com.melvalia.inputmethod.keyboard.internal;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The pointers down on the keyboard, oldest first.
 */
public final class PointerTrackerQueue {
    public interface Element {
        boolean isModifier();

        boolean isInDraggingFinger();

        void onPhantomUpEvent(long eventTime, MotionEvent me);

        void cancelTrackingForAction();
    }

    private final ArrayList<Element> mQueue = new ArrayList<>();

    public int count() {
        synchronized (mQueue) {
            return mQueue.size();
        }
    }

    public void add(final Element tracker) {
        synchronized (mQueue) {
            // A repeated add for the same pointer keeps its first place instead of moving it to
            // the end.
            if (!mQueue.contains(tracker)) {
                mQueue.add(tracker);
            }
        }
    }

    public void remove(final Element tracker) {
        synchronized (mQueue) {
            mQueue.remove(tracker);
        }
    }

    public Element oldest() {
        synchronized (mQueue) {
            return mQueue.isEmpty() ? null : mQueue.get(0);
        }
    }

    /**
     * Sends a phantom up to every pointer and empties the queue.
     */
    public void releaseAll(final long eventTime) {
        final ArrayList<Element> trackers;
        // The copy and clear happen under the lock and the ups are sent after it is released, so
        // the queue is already empty by then and a call back into this queue from onPhantomUpEvent
        // cannot disturb the loop.
        synchronized (mQueue) {
            trackers = new ArrayList<>(mQueue);
            mQueue.clear();
        }
        for (final Element tracker : trackers) {
            tracker.onPhantomUpEvent(eventTime, null);
        }
    }

    public void cancelAll() {
        synchronized (mQueue) {
            // Unlike releaseAll, the cancels run while the lock is held and the queue is not
            // emptied: each tracker stays until it is removed.
            for (final Element tracker : mQueue) {
                tracker.cancelTrackingForAction();
            }
        }
    }

    public boolean hasDraggingFinger() {
        synchronized (mQueue) {
            for (final Element tracker : mQueue) {
                if (tracker.isInDraggingFinger()) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isDraggingTracker(final Element tracker) {
        // The queue is not read here, so no lock is taken and the answer is given even for a
        // tracker that is not in the queue.
        return tracker.isInDraggingFinger();
    }
}
