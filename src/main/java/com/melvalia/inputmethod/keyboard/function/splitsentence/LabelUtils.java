package com.melvalia.inputmethod.keyboard.function.splitsentence;

final class LabelUtils {

    private LabelUtils() {
    }

    /** A label that is null or holds only white space shows nothing. */
    static boolean isEmptyLabel(String label) {
        return label == null || label.trim().isEmpty();
    }
}
