/*
 * Records download keys reported complete in a synchronized set held by one shared instance. A key
 * stays complete until the process ends, and isDownloadComplete only checks membership.
 */
package com.melvalia.inputmethod.download;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which keyed downloads have completed.
 */
public class DownloadTracker {
    private static final DownloadTracker instance = new DownloadTracker();

    private final Set<String> completed = Collections.synchronizedSet(new HashSet<String>());

    public static DownloadTracker getInstance() {
        return instance;
    }

    public void onDownloadComplete(String downloadKey) {
        completed.add(downloadKey);
    }

    public boolean isDownloadComplete(String downloadKey) {
        return completed.contains(downloadKey);
    }
}
