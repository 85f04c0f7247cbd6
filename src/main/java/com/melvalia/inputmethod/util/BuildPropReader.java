/*
 * Lazily created singleton holding the system build.prop as Properties. getInstance reloads
 * whenever the loaded set is empty, such as after a failed read.
 */
package com.melvalia.inputmethod.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {

    private final Properties props;
    private static BuildPropReader instance;

    public static synchronized BuildPropReader getInstance() {
        if(instance == null) {
            instance = new BuildPropReader();
        }
        if( instance.needsLoading() ) {
            instance.reload();
        }
        return instance;
    }

    private BuildPropReader() {
        props = new Properties();
        reload();
    }

    public void reload() {
        // load adds to the same Properties without clearing it, so keys removed from the file
        // stay; an IOException leaves the earlier contents in place.
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getProperty(String property) {
        return props.getProperty(property);
    }

    public boolean needsLoading() {
        return props.isEmpty();
    }
}
