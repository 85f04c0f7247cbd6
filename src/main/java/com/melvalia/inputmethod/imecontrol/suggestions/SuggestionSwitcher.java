/*
 * Switches the bar between the function bar's main or emoji view, a bare container, and a contact
 * row. It does this only by setting the visibility of the container, the placeholder, the contact
 * row and the function bar panel. Each show method hides what the others reveal. The constructor
 * ends in the main-bar state.
 */
package com.melvalia.inputmethod.imecontrol.suggestions;

import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.util.ViewClickUtil;

class SuggestionSwitcher implements SuggestionListener {
    private final FunctionBarController candidates;
    private final ContactView contact;

    private final View placeholder;
    private final View container;

    SuggestionSwitcher(ViewGroup container, FunctionBarController candidates, View placeholder, ContactView contact) {
        this.placeholder = placeholder;
        this.container = container;
        this.candidates = candidates;
        this.contact = contact;
        showCandidates();
    }

    @Override
    public void showCandidates() {
        // Container and placeholder are hidden first, so only the function bar's main view
        // remains.
        ViewClickUtil.setVisibility(View.GONE, container, placeholder);

        contact.setVisibility(View.GONE);
        candidates.showMainBar();
    }

    @Override
    public void showSuggestions() {
        ViewClickUtil.setVisibility(View.GONE, container, placeholder);

        contact.setVisibility(View.GONE);
        candidates.showEmojiBar();
    }

    /**
     * Unlike the other show methods, this one leaves the placeholder's visibility unchanged and
     * hides the function bar panel.
     */
    void showCandidatesOnly() {
        ViewClickUtil.setVisibility(View.VISIBLE, container);

        candidates.setPanelVisibility(View.GONE);
        contact.setVisibility(View.GONE);
    }

    /**
     * The contact row is made visible before its text is set. Setting visibility also hides its
     * cancel button.
     */
    void showContact(CharSequence s) {
        ViewClickUtil.setVisibility(View.GONE, container, placeholder);

        candidates.setPanelVisibility(View.GONE);
        contact.setVisibility(View.VISIBLE);
        contact.setContactText(s);
    }

    public boolean isContactShowing() {
        return contact.isShowing();
    }

    public boolean isCandidatesShowing() {
        return candidates.isPanelVisible();
    }

    boolean isContainerVisible() {
        return container.getVisibility() == View.VISIBLE;
    }
}
