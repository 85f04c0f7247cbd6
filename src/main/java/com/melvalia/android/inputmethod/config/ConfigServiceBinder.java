/*
 * Runs the contact import for screens bound to the service. importMailList starts a named worker
 * thread, which reads each contact's ID and display name and passes the non-blank ones to the IME
 * engine. It then broadcasts ACTION_MAILLIST_CHANGE within this package with the imported count.
 * The caller returns at once, and the broadcast is the only sign that the import finished.
 */
package com.melvalia.android.inputmethod.config;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.melvalia.inputmethod.engine.IMECoreInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Imports the contacts' display names into the engine on a worker thread.
 */
public class ConfigServiceBinder extends ConfigHost.ConfigBinder {

    private final Context context;

    public ConfigServiceBinder(Context context) {
        // Keeping the application context lets the worker thread outlive the caller without
        // holding on to it.
        this.context = context.getApplicationContext();
    }

    @Override
    public void importMailList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<IMECoreInterface.ContactInfo> contacts = readContacts();
                IMECoreInterface.getInstance().importContacts(
                        contacts.toArray(new IMECoreInterface.ContactInfo[0]), contacts.size());
                Intent intent = new Intent(ConfigHost.ACTION_MAILLIST_CHANGE);
                // Limiting the broadcast to this package keeps other apps from receiving the
                // count.
                intent.setPackage(context.getPackageName());
                intent.putExtra("count", contacts.size());
                context.sendBroadcast(intent);
            }
        }, "mail-list-import").start();
    }

    private List<IMECoreInterface.ContactInfo> readContacts() {
        List<IMECoreInterface.ContactInfo> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, null);
        // A null cursor yields an empty list, so the engine gets zero contacts and the broadcast
        // still reports count 0.
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                // Column 1 is DISPLAY_NAME and column 0 is _ID, in the projection's order. Blank
                // names are skipped and the rest are trimmed, so " x " is stored as "x".
                String name = cursor.getString(1);
                if (name == null || name.trim().isEmpty()) {
                    continue;
                }
                IMECoreInterface.ContactInfo info = new IMECoreInterface.ContactInfo();
                info.contactId = cursor.getInt(0);
                info.fullName = name.trim();
                contacts.add(info);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }
}
