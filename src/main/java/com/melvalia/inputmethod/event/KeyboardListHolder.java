/*
 * Wraps a candidate entry list; EventDispatcher forwards items to onKeyboardListChanged.
 */
package com.melvalia.inputmethod.event;

import com.melvalia.inputmethod.keyboard.old.ContactCandidateEntry;

import java.util.List;

public class KeyboardListHolder {
    public List<ContactCandidateEntry> items;

    public KeyboardListHolder(List<ContactCandidateEntry> items) {
        this.items = items;
    }

}
