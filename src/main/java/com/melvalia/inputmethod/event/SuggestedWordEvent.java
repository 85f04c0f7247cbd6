/*
 * EventDispatcher passes its suggestion, null included, to onSuggestionPicked.
 */
package com.melvalia.inputmethod.event;

import com.melvalia.inputmethod.imecontrol.SuggestedWords.SuggestedWord;

public class SuggestedWordEvent {
    public SuggestedWord suggestion;
}
