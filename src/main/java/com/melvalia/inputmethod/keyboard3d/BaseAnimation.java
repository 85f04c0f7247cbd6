package com.melvalia.inputmethod.keyboard3d;

/**
 * Empty abstract root for animation classes such as StateTransitionAnimation.
 */
public abstract class BaseAnimation {
}
