/*
 * Empty class with no fields or methods of its own.
 */
package com.melvalia.inputmethod.event;

public class DismissEvent {

}
