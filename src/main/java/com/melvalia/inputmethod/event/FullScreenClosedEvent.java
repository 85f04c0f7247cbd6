package com.melvalia.inputmethod.event;

/**
 * Posted (sticky) on the EventBus when the full-screen ad screen closes.
 */
public class FullScreenClosedEvent {
}
