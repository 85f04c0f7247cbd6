/*
 * Immutable description of one input action, identified by an int type. The factories here build
 * type 1 code-point events, type 6 text events and type 7 cursor events, and the constructor
 * enforces that only type 5 carries a SuggestedWord. The private flags bits are read by
 * isKeyRepeat (value 2) and hasFlagBit4 (value 4). getText maps the type and flags to the text the
 * event stands for and throws for any type outside 0 to 7. next can link events together, but
 * every factory here sets it to null.
 */
package com.melvalia.inputmethod.event;

import android.support.annotation.NonNull;

import com.android.inputmethod.latin.common.StringUtils;
import com.melvalia.inputmethod.imecontrol.SuggestedWords.SuggestedWord;

public class InputEvent {

    public final int type;

    public final CharSequence text;
    //First param (codePoint)
    public final int value;

    //Second param
    public final int extra;

    //Third param (x coordinate or cursor position)
    public final int position;

    //Fourth param (y coordinate)
    public final int length;

    public final SuggestedWord suggestion;

    /**
     * Bit mask; only the values 2 and 4 are tested.
     */
    private final int flags;

    public final InputEvent next;

    private InputEvent(final int type, final CharSequence text,
               final int value, final int extra, final int position, final int length,
               final SuggestedWord suggestion, final int flags, final InputEvent next) {
        this.type = type;
        this.text = text;

        this.value = value;
        this.extra = extra;
        this.position = position;
        this.length = length;
        this.suggestion = suggestion;
        this.flags = flags;
        this.next = next;
        // Only suggestion-picked events (type 5) carry a suggestion
        if (5 == this.type) {
            // Breaking either rule throws at construction, so no event with a mismatched
            // suggestion can exist.
            if (this.suggestion == null) {
                throw new RuntimeException("Wrong event: SUGGESTION_PICKED event must have a non-null SuggestedWord");
            }
        } else {
            if (this.suggestion != null) {
                throw new RuntimeException("Wrong event: only SUGGESTION_PICKED events may have a non-null SuggestedWord");
            }
        }
    }

    @NonNull
    public static InputEvent createCharEvent(final int codePoint, final int extra, final int x, final int y,
                                             final boolean isKeyRepeat) {
        // Key repeat sets flag bit 2, which isKeyRepeat reads.
        return new InputEvent(1, null, codePoint, extra, x, y, null, isKeyRepeat ? 2 : 0, null);
    }

    @NonNull
    public static InputEvent createCodeEvent(final int codePoint) {
        // -1 for both coordinates means no touch position was given.
        return new InputEvent(1, null, codePoint, 0, -1,
                -1, null, 0, null);
    }

    @NonNull
    public static InputEvent createCodeEventAt(final int codePoint, final int x, final int y) {
        return new InputEvent(1, null, codePoint, 0, x, y, null, 0, null);
    }

    @NonNull
    public static InputEvent createTextEvent(final CharSequence text, final int extra) {
        // value -1 marks "no code point" for hasNoValue. The caller's extra goes into extra, not
        // flags, so isKeyRepeat and hasFlagBit4 stay false for text events.
        return new InputEvent(6, text, -1,
                extra, -1, -1, null, 0, null);
    }

    @NonNull
    public static InputEvent createCursorEvent(final int position) {
        // The cursor position goes into position, and value -1 makes hasNoValue true.
        return new InputEvent(7, null, -1,
                0, position, -1, null, 0, null);
    }

    public boolean hasNoValue() {
        return -1 == value;
    }

    public boolean isKeyRepeat() {
        return (flags & 2) != 0;
    }

    /**
     * createCharEvent with isKeyRepeat true stores flags 2. Then 2 & 2 = 2, so isKeyRepeat is
     * true, and 2 & 4 = 0, so this method returns false.
     */
    public boolean hasFlagBit4() {
        return (flags & 4) != 0;
    }

    /**
     * Returns the event converted to a String.
     */
    @NonNull
    public CharSequence getText() {
        // Flag value 4 takes precedence over the type and yields empty text.
        if (hasFlagBit4()) {
            return "";
        }
        switch (type) {
            case 0:
            case 2:
            case 3:
            case 7:
                return "";
            case 1:
                // Converts value to a string of one code point. For example, 0x41 gives "A", and a
                // code point above 0xFFFF gives two chars.
                return StringUtils.newSingleCodePointString(value);
            case 4:
            case 5:
            case 6:
                // Returns the stored CharSequence as is.
                return text;
            default:
                // Any type other than 0 to 7 is rejected here.
                throw new RuntimeException("Unknown event type: " + type);
        }
    }
}
