/*
 * Implemented by each migration entry; convert copies old values forward and applies them only
 * when isMergeSync is true.
 */
package com.melvalia.inputmethod.preferences.property.discarded;

public interface BaseDiscardedProperty {

    void convert(boolean isMergeSync);

}
