/*
 * Tells whether a file name ends in a listed audio extension, compared without regard to case.
 */
package com.melvalia.inputmethod.util;

import java.util.ArrayList;

public class AudioFileUtil {
    private static ArrayList<String> audioExtensions = new ArrayList<String>();

    static {
        audioExtensions.add("mp3");
        audioExtensions.add("m4a");
        audioExtensions.add("wav");
        audioExtensions.add("amr");
        audioExtensions.add("amr");
        audioExtensions.add("wma");
        audioExtensions.add("ogg");
    }

    public static boolean isAudioFile(String filename) {
        // A name without a dot is compared whole. split drops trailing empty strings, so "a.MP3"
        // gives "mp3" and "." gives no tokens at all.
        String[] tokens = filename.split("\\.");
        if (tokens.length > 0) {
            String ext = tokens[tokens.length - 1].toLowerCase();
            return audioExtensions.contains(ext);
        } else {
            return false;
        }
    }
}
