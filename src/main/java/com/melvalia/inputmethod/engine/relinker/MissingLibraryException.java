/*
 * Unchecked exception that carries only a caller-supplied detail message.
 */
package com.melvalia.inputmethod.engine.relinker;

public class MissingLibraryException extends RuntimeException {

    public MissingLibraryException(String detailMessage) {
        super(detailMessage);
    }
}
