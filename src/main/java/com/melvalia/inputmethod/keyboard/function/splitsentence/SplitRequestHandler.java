/*
 * Accepts text to split and cancels a pending split.
 */
package com.melvalia.inputmethod.keyboard.function.splitsentence;

public interface SplitRequestHandler {
    void split(String text);

    void cancel();
}
