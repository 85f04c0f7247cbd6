/*
 * Adds panel calls on top of the two display switches: show, hide, mode, index, clearing, open and
 * close notices, and refresh.
 */
package com.melvalia.inputmethod.imecontrol.suggestions;

public interface SuggestionPanel extends SuggestionListener {
    void showPanel();
    void setPanelMode(int mode);
    void hidePanel();
    void setCandidateIndex(int candidateIndex);
    void clearCandidates();
    boolean isPanelShowing();
    void onPanelOpened();
    void onPanelClosed();
    void refreshPanel();
}
