/*
 * Keeps the text being composed in a private StringBuilder: ordinary input events append their
 * text and delete events remove the last code point. After each change the cached text and
 * code-point count are refreshed, and counters of uppercase and digit code points are adjusted.
 * setText and setCodePoints rebuild the text from scratch by clearing and then replaying one code
 * event per code point through processEvent and onInputEvent. The cursor is counted in code
 * points; each input event moves it to the end, and moveCursor shifts it by a char offset.
 */
package com.melvalia.inputmethod.imecontrol;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvalia.inputmethod.event.InputEvent;
import com.melvalia.inputmethod.keyboard.Key;

/**
 * Track the context of ComposingText.
 */
public final class ComposingTextTracker {

	//最后一个候选词.
	private SuggestedWords.SuggestedWord lastSuggestion;
	/**
	 * Always non-null; every change to the composed text goes through this buffer, followed by
	 * updateCodePointCount.
	 */
	private TextBuffer buffer;
	/**
	 * Holds the buffer's StringBuilder itself rather than a copy, so it reflects later edits;
	 * getText() turns it into a String snapshot.
	 */
	private CharSequence composingText;

	/**
	 * Refreshed only by updateCodePointCount, so it is stale between a buffer change and that
	 * call.
	 */
	private int codePointCount;

	/**
	 * Together with digitCount, counts code points in the current text; onInputEvent raises or
	 * lowers them and clear() resets them to zero.
	 */
	private int upperCaseCount;
	private int digitCount;
	private boolean allCaps;
	private int autoCapsMode;
	/**
	 * Set by setText and markDirty and reset by clear(); onInputEvent does not change it.
	 */
	private volatile boolean dirty;
	/**
	 * A position in code points, not chars; onInputEvent moves it to codePointCount.
	 */
	private int cursorPos;

	public ComposingTextTracker() {
		this.buffer = new TextBuffer("");
		this.lastSuggestion = null;
		this.dirty = false;
		this.cursorPos = 0;
		// Fills composingText so that onInputEvent can read its length on the very first event.
		this.updateCodePointCount();
	}

	/**
	 * Must run after every buffer change, because getCodePointCount and the emptiness checks read
	 * the cached value rather than the buffer.
	 */
	private final void updateCodePointCount() {
		this.composingText = this.buffer.getText();
		this.codePointCount = Character.codePointCount(this.composingText, 0, this.composingText.length());
	}

	/**
	 * Get the count of code point
	 *
	 * @return code point count.
	 */
	public int getCodePointCount() {
		return this.codePointCount;
	}

	public boolean isSingleCodePoint() {
		return this.getCodePointCount() == 1;
	}

	public final boolean isNotEmpty() {
		return getCodePointCount() > 0;
	}

	public void onInputEvent(InputEvent event) {
		// The code point about to be removed is read before the buffer changes, because the delete
		// drops it. On an empty text the value is -1, which is neither uppercase nor a digit, so
		// the counters stay unchanged.
		final int deleted = (Key.CODE_DELETE == event.extra && this.composingText.length() > 0)
				? Character.codePointBefore(this.composingText, this.composingText.length()) : -1;
		this.buffer.applyEvent(event);

		final int value = event.value;

		// Read before the refresh so that the first code point of a word can be recognised below.
		int oldCodePointCount = getCodePointCount();

		this.updateCodePointCount();

		// Any typed or deleted code point places the cursor after the last code point.
		this.cursorPos = this.codePointCount;

		if (this.codePointCount == 0) {
			this.allCaps = false;
		}

		if (Key.CODE_DELETE != event.extra) {
			if (oldCodePointCount == 0) {
				this.allCaps = Character.isUpperCase(value);
			} else {
				this.allCaps = this.allCaps && !Character.isUpperCase(value);
			}
			// These counts grow with input; deletes lower them, and clear() resets them.
			if (Character.isUpperCase(value)) {
				++this.upperCaseCount;
			}
			if (Character.isDigit(value)) {
				++this.digitCount;
			}
		} else {
			// Deletes adjust the counters by the removed code point, not by the event's value.
			if (Character.isUpperCase(deleted)) {
				--this.upperCaseCount;
			}
			if (Character.isDigit(deleted)) {
				--this.digitCount;
			}
		}

		// Any edit drops the remembered suggestion.
		this.lastSuggestion = null;
	}

	public void setCursor(int cursor) {
		this.cursorPos = cursor;
	}

	/**
	 * Rebuilds the text one code point at a time, so a surrogate pair becomes one event. For
	 * example, "a😀" produces two events and a code-point count of 2.
	 */
	public void setText(String text) {
		this.clear();

		// Set after clear(), because clear() resets the flag to false.
		this.dirty = true;

		final int length = text.length();
		for (int offset = 0; offset < length; ) {
			int codePoint = Character.codePointAt(text, offset);
			this.onInputEvent(this.processEvent(InputEvent.createCodeEvent(codePoint)));
			offset = Character.offsetByCodePoints(text, offset, 1);
		}
	}

	/**
	 * Each code point is paired with the x and y values at the same index of coordinates; unlike
	 * setText, this does not set the dirty flag.
	 */
	public void setCodePoints(int[] codePoints, int[] coordinates) {
		this.clear();

		final int length = codePoints.length;
		for (int index = 0; index < length; ++index) {
			this.onInputEvent(this.processEvent(InputEvent.createCodeEventAt(codePoints[index],
					com.android.inputmethod.latin.common.CoordinateUtils.xFromArray(coordinates, index),
					com.android.inputmethod.latin.common.CoordinateUtils.yFromArray(coordinates, index))));
		}
	}

	public String getText() {
		return this.composingText.toString();
	}

	/**
	 * With zero or one code point, the result depends only on whether autoCapsMode equals 2.
	 * Otherwise every code point must have been counted as uppercase: "ABC" gives 3 == 3, which is
	 * true, while "AbC" gives 2 != 3, which is false.
	 */
	public boolean isAllUpperCase() {
		if (this.getCodePointCount() <= 1) {
			return this.autoCapsMode == 2;
		}
		return this.upperCaseCount == this.getCodePointCount();
	}

	public void setAutoCapsMode(int autoCapsMode) {
		this.autoCapsMode = autoCapsMode;
	}

	/**
	 * Only applies while the text is empty, so the mode chosen at the start of a word is kept
	 * while typing.
	 */
	public void setAutoCapsModeIfEmpty(int autoCapsMode) {
		if (!this.isNotEmpty()) {
			this.autoCapsMode = autoCapsMode;
		}
	}

	public void setLastSuggestion(SuggestedWords.SuggestedWord suggestion) {
		this.lastSuggestion = suggestion;
	}

	public void clearAndResetCaps() {
		this.clear();
		this.autoCapsMode = 0;
	}

	/**
	 * Resets the text, counters, flags, cursor and remembered suggestion, but leaves autoCapsMode
	 * alone; clearAndResetCaps also zeroes it.
	 */
	public void clear() {
		this.buffer.clear();
		this.lastSuggestion = null;
		this.upperCaseCount = this.digitCount = 0;
		this.allCaps = false;
		this.dirty = false;
		this.cursorPos = 0;

		this.updateCodePointCount();
	}

	/**
	 * offset is in chars, while cursorPos counts code points, so whole code points are stepped
	 * over until their char widths add up to offset. For "ab😀" with the cursor at 3, an offset of
	 * -2 moves to 2 and returns true. An offset of -1 stops at a size of -2 and returns false,
	 * leaving the cursor unchanged.
	 */
	public boolean moveCursor(int offset) {
		int newCursorPos = this.cursorPos;
		int size = 0;
		final int[] composingCodePoints = com.android.inputmethod.latin.common.StringUtils.toCodePointArray(this.composingText);
		if (offset >= 0) {
			// Moving forward stops at the end of the text, so a positive offset from the end
			// leaves size at 0 and fails the check below.
			for (; size < offset && newCursorPos < composingCodePoints.length; ++newCursorPos) {
				size += Character.charCount(composingCodePoints[newCursorPos]);
			}
		} else {
			for (; size > offset && newCursorPos > 0; ) {
				--newCursorPos;
				size -= Character.charCount(composingCodePoints[newCursorPos]);
			}
		}

		// Fails when the offset would split a surrogate pair or go past either end of the text.
		if (size != offset) {
			return false;
		}

		this.cursorPos = newCursorPos;

		// The buffer receives a cursor event at the new position, and the cached text and count
		// are then re-read from it.
		this.buffer.applyEvent(InputEvent.createCursorEvent(this.cursorPos));
		this.updateCodePointCount();

		return true;
	}

	public void markDirty() {
		this.dirty = true;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	/**
	 * Returns the event unchanged, so setText and setCodePoints replay exactly the events they
	 * create.
	 */
	@NonNull
	public InputEvent processEvent(@NonNull InputEvent event) {
		return event;
	}

	/**
	 * Holds the composed characters; the enclosing tracker reads them back through getText.
	 */
	private class TextBuffer {

		private StringBuilder builder;

		public TextBuffer(String str) {
			this.builder = new StringBuilder(str);
		}

		public void clear() {
			this.builder.setLength(0);
		}

		/**
		 * Null events are ignored. A delete removes one whole code point from the end, and any
		 * other event appends its text only when that text is non-empty.
		 */
		public void applyEvent(InputEvent event) {
			if (null == event) {
				return;
			}

			if (Key.CODE_DELETE == event.extra) {
				// delete
				final int textLength = this.builder.length();

				if (textLength <= 0) {
					return;
				}

				//删除最后一个字符
				int lastCodePoint = this.builder.codePointBefore(textLength);
				// Removes one or two chars, so a surrogate pair is never left half-deleted; for
				// example, "a😀" (3 chars) becomes "a".
				builder.delete(textLength - Character.charCount(lastCodePoint), textLength);

				return;
			}

			// mutate
			CharSequence text = event.getText();
			if (TextUtils.isEmpty(text)) {
				return;
			}
			builder.append(text);
		}

		/**
		 * Returns the live builder rather than a copy.
		 */
		public CharSequence getText() {
			return this.builder;
		}
	}
}
