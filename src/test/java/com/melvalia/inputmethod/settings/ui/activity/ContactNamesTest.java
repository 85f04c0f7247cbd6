/*
 * Robolectric tests of the contact-names screen, reached the way a user does from the settings
 * page's list. The import test supplies a contacts provider, the READ_CONTACTS permission and a
 * bound ConfigService. It then follows SettingMailListImportActivity to
 * MailListImportActivityDialog and waits for that to report the count, close and unbind. The clear
 * test checks that clearing asks for confirmation before showing its result. SetupHost supplies
 * the application and the view and dialog lookups used throughout.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.android.inputmethod.config.ConfigService;
import com.melvalia.android.inputmethod.config.ContactImportTest;
import com.melvalia.inputmethod.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContactNamesTest {

    /** Opens the contact-names screen as the settings page's first row does. */
    private static SettingMailListImportActivity openFromSettingsPage() {
        // The settings activity is started with the "setting" tag here, and the row list is read
        // from its current fragment.
        Intent intent = new Intent(SetupHost.app(), HitapSettingsActivity.class).putExtra("tag", "setting");
        HitapSettingsActivity settings = Robolectric.buildActivity(HitapSettingsActivity.class, intent).setup().get();
        ListView rows = settings.getCurrentFragment().getView().findViewById(R.id.listview);
        // The row is found by its visible text, not by position.
        SetupHost.clickable(rows, settings.getString(R.string.setting_mail_list)).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingMailListImportActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingMailListImportActivity.class, next).setup().get();
    }

    @Test
    public void importReadsTheContactsThroughTheServiceAndShowsTheCount() {
        // The host: the contacts, the permission, and the system binding ConfigService.
        Robolectric.setupContentProvider(ContactImportTest.HostContacts.class, ContactsContract.AUTHORITY);
        // Without this grant the import could not read the registered provider, whose contacts
        // give the count of 2 expected below.
        shadowOf(SetupHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric maps this bind intent to the service's binder, so a bindService from the app
        // receives what onBind returns.
        Intent bind = IntentFactory.createPackageIntent("android.funny.action.MAILLIST_IMPORT_SERVICE");
        ConfigService service = Robolectric.buildService(ConfigService.class, bind).create().get();
        shadowOf(SetupHost.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(SetupHost.app(), ConfigService.class), service.onBind(bind));

        SettingMailListImportActivity screen = openFromSettingsPage();
        screen.findViewById(R.id.import_name).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MailListImportActivityDialog.class.getName(), next.getComponent().getClassName());

        ActivityController<MailListImportActivityDialog> controller =
                Robolectric.buildActivity(MailListImportActivityDialog.class, next).setup();
        MailListImportActivityDialog progress = controller.get();
        TextView message = progress.findViewById(R.id.dialog_message);
        // The expected text is the count message formatted with 2.
        String done = progress.getString(R.string.import_mail_list_num, 2);
        // Polls up to 1200 times at 50 ms (about 60 s), sleeping in real time and then draining
        // the main looper, so results posted from other threads reach the view.
        for (int i = 0; i < 1200 && !done.equals(message.getText().toString()); i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(done, message.getText().toString());
        // Advancing the looper clock by a second runs the delayed close that follows the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(progress.isFinishing());
        controller.destroy();
        // Destroying the dialog activity must release its service binding, leaving no bound
        // connections.
        assertTrue(shadowOf(SetupHost.app()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void clearingAsksFirstThenConfirms() {
        SettingMailListImportActivity screen = openFromSettingsPage();
        screen.findViewById(R.id.clear_name).performClick();
        // The first dialog's clear button leads to a second dialog that offers ok and shows the
        // has_clear title.
        SetupHost.clickInDialog(screen.getString(R.string.clear));
        assertTrue(SetupHost.clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.ok)) != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals(screen.getString(R.string.has_clear), title.getText().toString());
    }
}
