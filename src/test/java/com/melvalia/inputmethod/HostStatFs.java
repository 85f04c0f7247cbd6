package com.melvalia.inputmethod;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The host's storage, with the free space of the disk the tests run on, as a device has some.
 * Robolectric's StatFs reports no space for a path nobody registered, and the app's first start
 * then refuses to unpack its resources, as it does on a full device. Registered stats still win.
 */
@Implements(StatFs.class)
public class HostStatFs extends ShadowStatFs {

    @Implementation
    @Override
    protected int getAvailableBlocks() {
        int registered = super.getAvailableBlocks();
        if (registered != 0) {
            return registered;
        }
        long free = new File(System.getProperty("java.io.tmpdir")).getUsableSpace() / BLOCK_SIZE;
        return (int) Math.min(Integer.MAX_VALUE, free);
    }
}
