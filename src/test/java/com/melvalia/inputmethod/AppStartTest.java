/*
 * Checks under Robolectric that the application built from the manifest is the same object that
 * HitapApp hands out, both through getInstance and through initConfig.
 */
package com.melvalia.inputmethod;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestStarts() {
        assertSame(RuntimeEnvironment.getApplication(), HitapApp.getInstance());
        assertSame(HitapApp.getInstance(), HitapApp.initConfig());
    }
}
