package com.melvalia.inputmethod.imecontrol.utils;

import android.text.style.SuggestionSpan;

/**
 * The word around the cursor: its text, how much of it lies before the cursor, and the
 * suggestion and URL spans on it.
 */
public final class SuggestionSpanInfo {
    private final CharSequence mWord;
    private final int mCursorIndex;
    private final SuggestionSpan[] mSuggestionSpans;
    public final boolean hasUrlSpans;

    public SuggestionSpanInfo(final CharSequence word, final int cursorIndex,
                              final SuggestionSpan[] suggestionSpans, final boolean hasUrlSpans) {
        mWord = word;
        mCursorIndex = cursorIndex;
        mSuggestionSpans = suggestionSpans;
        this.hasUrlSpans = hasUrlSpans;
    }

    public CharSequence getWord() {
        return mWord;
    }

    public int length() {
        return mWord.length();
    }

    public SuggestionSpan[] getSuggestionSpans() {
        return mSuggestionSpans;
    }

    public int getNumberOfCharsInWordBeforeCursor() {
        return mCursorIndex;
    }
}
