package com.melvalia.inputmethod.settings.data;

/**
 * A request in flight that its owner can call off.
 */
public interface BaseRequest {

    void cancel();
}
