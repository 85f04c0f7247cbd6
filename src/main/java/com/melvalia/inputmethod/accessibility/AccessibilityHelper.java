/*
 * Picks the spoken name of the Enter key from the EditorInfo held in the KeyboardId. It checks, in
 * order, for a missing editor, then a custom action label, then the no-enter-action flag, and
 * finally maps the masked action code to a string resource.
 */
package com.melvalia.inputmethod.accessibility;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.keyboard.KeyboardId;

public class AccessibilityHelper {

    /**
     * The Enter key names the editor's action: the app's own action label, else Go, Search,
     * Send, Next, Previous or Done, else Enter.
     */
    public static String getEnterKeyLabel(Context context, KeyboardId id) {
        final EditorInfo editorInfo = id.mEditorInfo;
        // Without editor info there is no action to name, so the generic Enter label is used.
        if (editorInfo == null) {
            return context.getString(R.string.label_enter_key);
        }
        // An app-supplied label wins even when IME_FLAG_NO_ENTER_ACTION is set, because it is
        // checked first.
        if (editorInfo.actionLabel != null) {
            return editorInfo.actionLabel.toString();
        }
        // Checked before the switch, so an editor asking for Search with this flag set still gets
        // plain Enter.
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return context.getString(R.string.label_enter_key);
        }
        // The mask keeps only the action bits, so other imeOptions flags do not change the case.
        // IME_ACTION_UNSPECIFIED and IME_ACTION_NONE fall through to default.
        switch (editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_GO:
                return context.getString(R.string.label_go_key);
            case EditorInfo.IME_ACTION_SEARCH:
                return context.getString(R.string.label_search_key);
            case EditorInfo.IME_ACTION_SEND:
                return context.getString(R.string.label_send_key);
            case EditorInfo.IME_ACTION_NEXT:
                return context.getString(R.string.label_next_key);
            case EditorInfo.IME_ACTION_PREVIOUS:
                return context.getString(R.string.label_previous_key);
            case EditorInfo.IME_ACTION_DONE:
                return context.getString(R.string.label_done_key);
            default:
                return context.getString(R.string.label_enter_key);
        }
    }
}
