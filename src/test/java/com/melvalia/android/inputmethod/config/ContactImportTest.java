/*
 * Puts HostContacts under the contacts authority and listens for
 * ConfigHost.ACTION_MAILLIST_CHANGE. It then creates ConfigService, calls importMailList on its
 * binder and waits for the broadcast's count extra. The provider returns three rows, and the test
 * expects a count of 2.
 */
package com.melvalia.android.inputmethod.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Contact import as MailListImportActivityDialog starts it: bind ConfigService, ask its binder to
 * import, wait for the count broadcast. The host's contacts are a provider fed by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactImportTest {

    /**
     * Answers every query the same way, ignoring the URI, the selection and the sort order.
     */
    public static class HostContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns come from the caller's projection. Each row has two values, so the
            // projection must have exactly two columns, or addRow throws IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Ana Lopez"});
            cursor.addRow(new Object[]{2, "  "});
            cursor.addRow(new Object[]{3, "Marc Dubois"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void importReadsTheNamedContactsAndBroadcastsTheirCount() throws Exception {
        Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
        Context app = RuntimeEnvironment.getApplication();
        // -1 means no broadcast has arrived yet; it keeps the wait loop going and makes the assert
        // fail if nothing arrives.
        final AtomicInteger count = new AtomicInteger(-1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.set(intent.getIntExtra("count", -1));
            }
        }, new IntentFilter(ConfigHost.ACTION_MAILLIST_CHANGE));

        ConfigService service = Robolectric.buildService(ConfigService.class).create().get();
        ConfigHost.ConfigBinder binder = (ConfigHost.ConfigBinder) service.onBind(
                new Intent("android.funny.action.MAILLIST_IMPORT_SERVICE"));
        binder.importMailList();
        // Waits at most 600 x 100 ms, which is 60 s. Sleeping lets any background work proceed,
        // and idling the main looper delivers the broadcast to the receiver.
        for (int i = 0; i < 600 && count.get() < 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The blank name is skipped.
        assertEquals(2, count.get());
    }
}
