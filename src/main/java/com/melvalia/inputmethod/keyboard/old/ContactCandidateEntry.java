/*
 * Mutable row model holding a label, optional detail text and a checked flag.
 */
package com.melvalia.inputmethod.keyboard.old;

public class ContactCandidateEntry {
    public String label;
    public String detail;

    public boolean selected;
}
