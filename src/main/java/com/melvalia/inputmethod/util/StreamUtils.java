package com.melvalia.inputmethod.util;

import java.io.Closeable;
import java.io.IOException;

/** Closing streams, readers and cursors without caring about failures. */
public class StreamUtils {

    private StreamUtils() {
    }

    /** Closes the closeable when it is not null; an IOException is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    public static void closeStream(Closeable closeable) {
        closeQuietly(closeable);
    }
}
