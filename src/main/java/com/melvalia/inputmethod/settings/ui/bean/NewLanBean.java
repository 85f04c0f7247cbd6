/*
 * Serializable type with no fields or methods of its own.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import java.io.Serializable;

public class NewLanBean implements Serializable {
}
