package com.melvalia.inputmethod.keyboard3d;

/**
 * Adds nothing to ViewMetrics; inherits its bounds, size and offsets.
 */
public class ActionViewBase extends ViewMetrics {
}
