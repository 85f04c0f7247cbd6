package com.melvalia.inputmethod.keyboard3d;

public class StateTransitionAnimation extends BaseAnimation {
    /**
     * Kinds of state transition; PhotoIncoming is its own incoming variant.
     */
    public enum Transition {
        None, Outgoing, Incoming, PhotoIncoming;
    }
}
