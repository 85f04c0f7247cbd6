/*
 * Carries two visibility flags, which EventDispatcher passes to onViewUpdate as showWords and
 * showSuggestStrip.
 */
package com.melvalia.inputmethod.event;

public class ViewUpdateEvent {
    public boolean showCandidates = true;
    public boolean showHints = true;

    public ViewUpdateEvent(boolean showCandidates, boolean showHints) {
        this.showCandidates = showCandidates;
        this.showHints = showHints;
    }
}
