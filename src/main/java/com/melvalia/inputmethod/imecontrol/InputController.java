/*
 * Sends every edit the keyboard makes through the service's current InputConnection and mirrors
 * its effect locally: the expected selection, the composing text and the committed text before it.
 * commitText, setComposingText, deleteTextBeforeCursor and sendKeyEvent update that mirror
 * arithmetically and then forward the edit, while onStartInput, setSelection and
 * resetCachesUponCursorMove reread it from the editor. isBelatedExpectedUpdate and
 * tryFixLyingCursorPosition compare the mirror with what the editor reports. Inside beginBatchEdit
 * and endBatchEdit one connection is reused; outside them it is fetched on each call.
 */
package com.melvalia.inputmethod.imecontrol;

import android.inputmethodservice.InputMethodService;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.melvalia.inputmethod.imecontrol.utils.SuggestionSpanInfo;
import com.melvalia.inputmethod.preferences.SpacingAndPunctuations;

/**
 * The input logics' way to the editor: wraps the service's current InputConnection, keeps the
 * composing text and the selection it expects the editor to report, and reads words around the
 * cursor. Every call is safe without a connection.
 */
public final class InputController {
    /**
     * Most chars read back before the cursor on a reload; tryFixLyingCursorPosition only takes a
     * shorter text as the whole text before the cursor.
     */
    private static final int LOOKBACK = 1024;
    /**
     * Chars read on each side of the cursor by the word lookups, so a longer word is cut at this
     * limit.
     */
    private static final int WORD_LOOKAROUND = 48;

    private static InputController sInstance;

    private final InputMethodService mService;
    private InputConnection mIC;
    /**
     * Depth of open batch edits; while above zero, connection() reuses the connection that the
     * outermost beginBatchEdit fetched.
     */
    private int mNestLevel;
    /**
     * -1 means the cursor position is unknown, as isCursorPositionKnown checks.
     */
    private int mExpectedSelStart = -1;
    private int mExpectedSelEnd = -1;
    private final StringBuilder mComposingText = new StringBuilder();
    /**
     * Mirror of the editor text before the composing text: up to LOOKBACK chars when reloaded,
     * then grown by commits and typed keys and shortened by deletions.
     */
    private final StringBuilder mCommittedTextBeforeComposing = new StringBuilder();

    private InputController(final InputMethodService service) {
        mService = service;
    }

    public static synchronized InputController getInstance(final InputMethodService service) {
        // A request from a different service instance replaces the controller, dropping the old
        // one's caches.
        if (sInstance == null || sInstance.mService != service) {
            sInstance = new InputController(service);
        }
        return sInstance;
    }

    public static synchronized void reset() {
        sInstance = null;
    }

    private InputConnection connection() {
        // Outside a batch, each call fetches anew so a changed field gets its current connection;
        // a null connection is refetched even inside a batch.
        if (mNestLevel == 0 || mIC == null) {
            mIC = mService.getCurrentInputConnection();
        }
        return mIC;
    }

    public boolean isConnected() {
        return connection() != null;
    }

    /**
     * Reads the selection from the editor and forgets the composing text, for a new field.
     */
    public void onStartInput() {
        mComposingText.setLength(0);
        final EditorInfo editorInfo = mService.getCurrentInputEditorInfo();
        if (editorInfo != null) {
            mExpectedSelStart = editorInfo.initialSelStart;
            mExpectedSelEnd = editorInfo.initialSelEnd;
        } else {
            mExpectedSelStart = -1;
            mExpectedSelEnd = -1;
        }
        // The composing text was cleared first, so everything reloaded counts as committed.
        reloadTextCache();
    }

    public void beginBatchEdit() {
        // Nested begins repeat beginBatchEdit on that same connection, so each pairs with an end
        // there.
        if (++mNestLevel == 1) {
            mIC = mService.getCurrentInputConnection();
            if (mIC != null) {
                mIC.beginBatchEdit();
            }
        } else if (mIC != null) {
            mIC.beginBatchEdit();
        }
    }

    public void endBatchEdit() {
        // An unmatched end is ignored, which keeps the level from going negative.
        if (mNestLevel <= 0) {
            return;
        }
        if (mIC != null) {
            mIC.endBatchEdit();
        }
        --mNestLevel;
    }

    private boolean reloadTextCache() {
        // Cleared before reading, so after a false return the cache is empty rather than stale.
        mCommittedTextBeforeComposing.setLength(0);
        final InputConnection ic = connection();
        if (ic == null) {
            return false;
        }
        final CharSequence before = ic.getTextBeforeCursor(LOOKBACK, 0);
        if (before == null) {
            return false;
        }
        mCommittedTextBeforeComposing.append(before);
        return true;
    }

    public void commitText(final CharSequence text, final int newCursorPosition) {
        final InputConnection ic = connection();
        mCommittedTextBeforeComposing.append(text);
        // Committing replaces the composing text, so the cursor moves by the new length minus the
        // old composing length: with composing "hel" and the cursor at 10, committing "hello "
        // puts it at 10 + 6 - 3 = 13.
        mExpectedSelStart += text.length() - mComposingText.length();
        mExpectedSelEnd = mExpectedSelStart;
        mComposingText.setLength(0);
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }

    public void setComposingText(final CharSequence text, final int newCursorPosition) {
        final InputConnection ic = connection();
        // Same shift as commitText: composing "he" at 5 replaced by "hel" gives 5 + 3 - 2 = 6; the
        // cache is left alone because composing text is kept apart from it.
        mExpectedSelStart += text.length() - mComposingText.length();
        mExpectedSelEnd = mExpectedSelStart;
        mComposingText.setLength(0);
        mComposingText.append(text);
        if (ic != null) {
            ic.setComposingText(text, newCursorPosition);
        }
    }

    /**
     * Marks the text between start and end as composing, as text taken back from the editor.
     */
    public void setComposingRegion(final int start, final int end) {
        final InputConnection ic = connection();
        // Reads from start up to the expected cursor; the last min(end - start, read length) chars
        // become composing text and the rest the cache, so text before start drops out of the
        // cache. Example: cursor 10, region 6 to 10, read "word": composing "word", cache empty.
        final CharSequence before = getTextBeforeCursor(mExpectedSelStart - start, 0);
        mCommittedTextBeforeComposing.setLength(0);
        mComposingText.setLength(0);
        if (!TextUtils.isEmpty(before)) {
            final int composingLength = Math.min(end - start, before.length());
            mCommittedTextBeforeComposing.append(before.subSequence(0, before.length() - composingLength));
            mComposingText.append(before.subSequence(before.length() - composingLength, before.length()));
        }
        if (ic != null) {
            ic.setComposingRegion(start, end);
        }
    }

    public void finishComposingText() {
        final InputConnection ic = connection();
        mCommittedTextBeforeComposing.append(mComposingText);
        mComposingText.setLength(0);
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    public String getComposingText() {
        return mComposingText.toString();
    }

    public void deleteTextBeforeCursor(final int count) {
        final InputConnection ic = connection();
        // Deleting drops the composing text first, as the editor does.
        final int remaining = mComposingText.length() - count;
        if (remaining >= 0) {
            mComposingText.setLength(remaining);
        } else {
            // Chars beyond the composing text come off the cache: composing "ab", cache "xyz" and
            // count 3 give remaining -1, cache "xy" and no composing text; the length is floored
            // at zero.
            final int cacheLength = Math.max(0, mCommittedTextBeforeComposing.length() + remaining);
            mCommittedTextBeforeComposing.setLength(cacheLength);
            mComposingText.setLength(0);
        }
        // The cursor is clamped at 0 and any selection collapses onto it.
        if (mExpectedSelStart > count) {
            mExpectedSelStart -= count;
        } else {
            mExpectedSelStart = 0;
        }
        mExpectedSelEnd = mExpectedSelStart;
        if (ic != null) {
            ic.deleteSurroundingText(count, 0);
        }
    }

    public void deleteSurroundingText(final int beforeLength, final int afterLength) {
        final InputConnection ic = connection();
        if (ic != null) {
            ic.deleteSurroundingText(beforeLength, afterLength);
        }
        // The reload runs after the deletion is sent; only beforeLength moves the cursor, because
        // removing text after it does not shift it.
        reloadTextCache();
        mExpectedSelStart = Math.max(0, mExpectedSelStart - beforeLength);
        mExpectedSelEnd = mExpectedSelStart;
    }

    public CharSequence getTextBeforeCursor(final int length, final int flags) {
        final InputConnection ic = connection();
        if (ic == null) {
            return null;
        }
        return ic.getTextBeforeCursor(length, flags);
    }

    public CharSequence getTextAfterCursor(final int length, final int flags) {
        final InputConnection ic = connection();
        if (ic == null) {
            return null;
        }
        return ic.getTextAfterCursor(length, flags);
    }

    public CharSequence getSelectedText(final int flags) {
        final InputConnection ic = connection();
        if (ic == null) {
            return null;
        }
        return ic.getSelectedText(flags);
    }

    public ExtractedText getExtractedText(final ExtractedTextRequest request, final int flags) {
        final InputConnection ic = connection();
        if (ic == null) {
            return null;
        }
        return ic.getExtractedText(request, flags);
    }

    public void setSelection(final int start, final int end) {
        final InputConnection ic = connection();
        // Negative positions are dropped without touching the expected selection or the editor.
        if (start < 0 || end < 0) {
            return;
        }
        mExpectedSelStart = start;
        mExpectedSelEnd = end;
        if (ic != null) {
            ic.setSelection(start, end);
        }
        // The cache is reread for the new position, while the composing text is kept as it was.
        reloadTextCache();
    }

    public void sendKeyEvent(final KeyEvent keyEvent) {
        final InputConnection ic = connection();
        // Only key downs change the mirror; up events are just forwarded, so a down and up pair
        // counts once.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Keep the expected selection in step with keys that type or delete.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    // A collapsed cursor above 0 steps back one; with a selection the end
                    // collapses onto the start. One char comes off the composing text, or else off
                    // the cache.
                    if (mExpectedSelStart == mExpectedSelEnd && mExpectedSelStart > 0) {
                        mExpectedSelStart--;
                    }
                    mExpectedSelEnd = mExpectedSelStart;
                    if (mComposingText.length() > 0) {
                        mComposingText.setLength(mComposingText.length() - 1);
                    } else if (mCommittedTextBeforeComposing.length() > 0) {
                        mCommittedTextBeforeComposing.setLength(mCommittedTextBeforeComposing.length() - 1);
                    }
                    break;
                case KeyEvent.KEYCODE_UNKNOWN:
                    // An unknown key code with characters is an event carrying a whole string,
                    // counted as typed text.
                    if (keyEvent.getCharacters() != null) {
                        mCommittedTextBeforeComposing.append(keyEvent.getCharacters());
                        mExpectedSelStart += keyEvent.getCharacters().length();
                        mExpectedSelEnd = mExpectedSelStart;
                    }
                    break;
                default:
                    // Keys for which getUnicodeChar gives 0 leave the mirror alone; a
                    // supplementary code point advances the cursor by two chars.
                    final int unicode = keyEvent.getUnicodeChar();
                    if (unicode != 0) {
                        mCommittedTextBeforeComposing.appendCodePoint(unicode);
                        mExpectedSelStart += Character.charCount(unicode);
                        mExpectedSelEnd = mExpectedSelStart;
                    }
                    break;
            }
        }
        if (ic != null) {
            ic.sendKeyEvent(keyEvent);
        }
    }

    /**
     * Sends a down and an up of the key code.
     */
    public void sendKeyCode(final int keyCode) {
        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    public void clearMetaKeyStates(final int states) {
        final InputConnection ic = connection();
        if (ic != null) {
            ic.clearMetaKeyStates(states);
        }
    }

    public void performEditorAction(final int actionId) {
        final InputConnection ic = connection();
        if (ic != null) {
            ic.performEditorAction(actionId);
        }
    }

    public void requestCursorUpdates(final boolean enableMonitor, final boolean requestImmediateCallback) {
        final InputConnection ic = connection();
        if (ic == null) {
            return;
        }
        int mode = 0;
        if (enableMonitor) {
            mode |= InputConnection.CURSOR_UPDATE_MONITOR;
        }
        if (requestImmediateCallback) {
            mode |= InputConnection.CURSOR_UPDATE_IMMEDIATE;
        }
        ic.requestCursorUpdates(mode);
    }

    /**
     * The editor's caps mode at the cursor for its input type, 0 without an editor.
     */
    public int getCursorCapsMode(final SpacingAndPunctuations spacingAndPunctuations) {
        final InputConnection ic = connection();
        final EditorInfo editorInfo = mService.getCurrentInputEditorInfo();
        if (ic == null || editorInfo == null) {
            return 0;
        }
        // The caps flag bits of an input type have the same values as TextUtils' CAP_MODE
        // constants, so passing the input type asks for exactly the caps modes the field requests.
        return ic.getCursorCapsMode(editorInfo.inputType);
    }

    public int getExpectedSelectionStart() {
        return mExpectedSelStart;
    }

    public int getExpectedSelectionEnd() {
        return mExpectedSelEnd;
    }

    public boolean hasSelection() {
        return mExpectedSelEnd != mExpectedSelStart;
    }

    public boolean isCursorPositionKnown() {
        return mExpectedSelStart != -1;
    }

    /**
     * Takes the selection the editor reports as the expected one and reloads the text before it.
     * Returns false when the editor gives no text, so the caller can retry.
     */
    public boolean resetCachesUponCursorMove(final int newSelStart, final int newSelEnd,
                                             final boolean shouldFinishComposition) {
        // The editor's report replaces the mirror, and the composing text is dropped before the
        // reload, so text that was composing is reread as committed.
        mExpectedSelStart = newSelStart;
        mExpectedSelEnd = newSelEnd;
        mComposingText.setLength(0);
        final boolean didReload = reloadTextCache();
        if (shouldFinishComposition) {
            final InputConnection ic = connection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
        return didReload;
    }

    /**
     * Some editors report a wrong cursor; when the text before the cursor is known, its length
     * is the cursor.
     */
    public void tryFixLyingCursorPosition() {
        final CharSequence textBeforeCursor = getTextBeforeCursor(LOOKBACK, 0);
        final CharSequence selectedText = getSelectedText(0);
        // Gives up without text, or when the editor shows selected text while the controller
        // expects a plain cursor, since the two views of the selection disagree.
        if (textBeforeCursor == null || (!TextUtils.isEmpty(selectedText) && mExpectedSelEnd == mExpectedSelStart)) {
            return;
        }
        final int textLength = textBeforeCursor.length();
        // A text shorter than LOOKBACK is the whole text before the cursor, so its length is the
        // real cursor. Example: expected 20 to 20 with 25 chars sets both to 25; expected 2000
        // with 500 chars changes nothing.
        if (textLength < LOOKBACK && (textLength > mExpectedSelStart || mExpectedSelStart < LOOKBACK)) {
            final boolean wasEqual = mExpectedSelStart == mExpectedSelEnd;
            mExpectedSelStart = textLength;
            // A collapsed selection stays collapsed; otherwise the end is kept unless the new
            // start has passed it.
            if (wasEqual || mExpectedSelStart > mExpectedSelEnd) {
                mExpectedSelEnd = mExpectedSelStart;
            }
        }
    }

    /**
     * True when the update reports a selection this controller has already moved past, that is
     * an update for an earlier edit.
     */
    public boolean isBelatedExpectedUpdate(final int oldSelStart, final int newSelStart,
                                           final int oldSelEnd, final int newSelEnd) {
        if (mExpectedSelStart == newSelStart && mExpectedSelEnd == newSelEnd) {
            return true;
        }
        // The editor started where the controller expected and moved elsewhere, a move the
        // controller did not make.
        if (mExpectedSelStart == oldSelStart && mExpectedSelEnd == oldSelEnd
                && (oldSelStart != newSelStart || oldSelEnd != newSelEnd)) {
            return false;
        }
        // Otherwise true only for a cursor lying between the old position and the expected one on
        // each side, a step of edits already counted. Example: old 5, new 6, expected 8 gives 1 *
        // 2 >= 0, true; old 5, new 3 gives -2 * 5 < 0, false.
        return newSelStart == newSelEnd
                && (newSelStart - oldSelStart) * (mExpectedSelStart - newSelStart) >= 0
                && (newSelEnd - oldSelEnd) * (mExpectedSelEnd - newSelEnd) >= 0;
    }

    public int getCodePointBeforeCursor() {
        // Two chars, so that a surrogate pair right before the cursor decodes as one code point;
        // -1 when there is no text or no connection.
        final CharSequence before = getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            return -1;
        }
        return Character.codePointBefore(before, before.length());
    }

    /**
     * A space is not added automatically right after a space or a line start, or in the middle
     * of a word.
     */
    public boolean isAutoSpaceBlocked() {
        final int codePoint = getCodePointBeforeCursor();
        return codePoint == -1 || codePoint == ' ' || codePoint == '\n' || isCursorFollowedByWordCharacter();
    }

    public boolean isCursorFollowedByWordCharacter() {
        final CharSequence after = getTextAfterCursor(1, 0);
        if (TextUtils.isEmpty(after)) {
            return false;
        }
        final int codePoint = Character.codePointAt(after, 0);
        // Uses the shared SpacingAndPunctuations instance, not one passed in.
        return SpacingAndPunctuations.getInstance().isWordCodePoint(codePoint);
    }

    public boolean isCursorTouchingWord(final SpacingAndPunctuations spacingAndPunctuations,
                                        final boolean checkTextAfter) {
        if (checkTextAfter && isCursorFollowedByWordCharacter()) {
            return true;
        }
        final int codePoint = getCodePointBeforeCursor();
        return codePoint != -1 && spacingAndPunctuations.isWordCodePoint(codePoint);
    }

    /**
     * The word the cursor is in or right after, with the suggestion and URL spans on it, or null
     * without a connection.
     */
    public SuggestionSpanInfo getWordRangeAtCursor(final SpacingAndPunctuations spacingAndPunctuations) {
        final InputConnection ic = connection();
        if (ic == null) {
            return null;
        }
        final CharSequence before = ic.getTextBeforeCursor(WORD_LOOKAROUND, InputConnection.GET_TEXT_WITH_STYLES);
        final CharSequence after = ic.getTextAfterCursor(WORD_LOOKAROUND, InputConnection.GET_TEXT_WITH_STYLES);
        if (before == null || after == null) {
            return null;
        }
        // Walks left by code points from the cursor while they are word chars, then right the same
        // way, and joins both styled reads so the spans survive. Example: "say hel" before and "lo
        // there" after give start 4, end 2, text "hello" and cursor 3.
        int startIndex = before.length();
        while (startIndex > 0) {
            final int codePoint = Character.codePointBefore(before, startIndex);
            if (!spacingAndPunctuations.isWordCodePoint(codePoint)) {
                break;
            }
            startIndex -= Character.charCount(codePoint);
        }
        int endIndex = 0;
        while (endIndex < after.length()) {
            final int codePoint = Character.codePointAt(after, endIndex);
            if (!spacingAndPunctuations.isWordCodePoint(codePoint)) {
                break;
            }
            endIndex += Character.charCount(codePoint);
        }
        final SpannableStringBuilder text = new SpannableStringBuilder(before.subSequence(startIndex, before.length()));
        final int cursor = text.length();
        text.append(after.subSequence(0, endIndex));
        final SuggestionSpan[] suggestionSpans = text.getSpans(0, text.length(), SuggestionSpan.class);
        final boolean hasUrlSpans = text.getSpans(0, text.length(), URLSpan.class).length > 0;
        return new SuggestionSpanInfo(text, cursor, suggestionSpans, hasUrlSpans);
    }

    /**
     * The letters of the word right before the cursor, composing text included.
     */
    public String getTypedPrefix() {
        final CharSequence before = getTextBeforeCursor(WORD_LOOKAROUND, 0);
        if (before == null) {
            return "";
        }
        int startIndex = before.length();
        while (startIndex > 0) {
            final int codePoint = Character.codePointBefore(before, startIndex);
            // A non-spacing mark, such as a combining accent, is kept even when it is not a word
            // char, so it stays with its letter.
            if (!SpacingAndPunctuations.getInstance().isWordCodePoint(codePoint)
                    && Character.getType(codePoint) != Character.NON_SPACING_MARK) {
                break;
            }
            startIndex -= Character.charCount(codePoint);
        }
        return before.subSequence(startIndex, before.length()).toString();
    }

    /**
     * Moves the cursor one step away and back, so the editor shows its suggestion spans again.
     */
    public void moveCursorAroundAndRestore() {
        final int start = mExpectedSelStart;
        final int end = mExpectedSelEnd;
        // At position 0 there is no step back, so only the restoring setSelection runs; each
        // setSelection also reloads the cache.
        if (start > 0) {
            setSelection(start - 1, start - 1);
        }
        setSelection(start, end);
    }
}
