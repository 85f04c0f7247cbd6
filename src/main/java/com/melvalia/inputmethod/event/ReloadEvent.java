/*
 * EventDispatcher takes it as a sticky event, removes it, and calls onReload.
 */
package com.melvalia.inputmethod.event;

public class ReloadEvent {
}
