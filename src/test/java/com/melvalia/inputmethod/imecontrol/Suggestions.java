package com.melvalia.inputmethod.imecontrol;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.view.ContactCandidateView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Waits for what the input logics do off the main thread (the lookups run on a worker and come
 * back through the main looper), and reads the suggestion strip. For tests.
 */
final class Suggestions {

    /** Lets the main looper and the worker run until the last suggestions hold this word. */
    static SuggestedWords.SuggestedWord await(ImeHarness h, String word) {
        final long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            SuggestedWords words = h.ime.getLastSuggestions();
            for (int i = 0; words != null && i < words.size(); i++) {
                if (word.equals(words.getWordText(i))) {
                    return words.getSuggestedWordAt(i);
                }
            }
            idle();
        }
        throw new AssertionError(word + " not offered; last: " + h.ime.getLastSuggestions());
    }

    /** Runs the main looper for a while, giving the worker time for its part. */
    static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(10);
        }
    }

    /**
     * Whether a word view under the strip holds this text and is visible within it. The strip's
     * word views draw their text themselves and keep it in a field.
     */
    static boolean shows(View strip, String text) {
        return shows(strip, strip, text);
    }

    private static boolean shows(View strip, View view, String text) {
        if (view instanceof ContactCandidateView
                && text.equals(ReflectionHelpers.getField(view, "text"))) {
            for (View v = view; v != strip; v = (View) v.getParent()) {
                if (v.getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(strip, group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
