/*
 * Runs as a Robolectric test, so the manifest's Application and activities are real objects. The
 * screen loop starts from the first launcher activity. For up to three screens, it builds the
 * activity the last intent named, prints its visible text, advances the main looper two seconds
 * and takes the next activity that screen started. ImeHarness then supplies the input method, its
 * input view and its keyboard, and types through the key actions.
 */
package com.melvalia.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.inputmethod.imecontrol.ImeHarness;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The README's start command: starts stubs/server, the Application from the manifest and the
 * launcher activity under Robolectric, follows the screens it opens, and prints what they show;
 * then binds the input method to an EditText and prints its view and keys.
 * Robolectric plays the host: the user grants the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + StubServer.ensureRunning());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Granted before any activity is built, so permission checks during setup see the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(next, 0);
        // Takes the first launcher activity of this package; if the list is empty, this throws
        // IndexOutOfBoundsException.
        next.setClassName(app, launchers.get(0).activityInfo.name);
        // The loop ends after three screens, or sooner when a screen starts nothing.
        for (int i = 0; i < 3 && next != null; i++) {
            ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
            top.topActivity = next.getComponent();
            // Code that asks ActivityManager for running tasks sees the activity about to be built
            // as the top one.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(top));
            Activity shown = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            print(shown);
            // Advances the clock two seconds, running any work posted with a delay of up to that
            // long.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The intent this screen started, or null if it started nothing.
            next = shadowOf(shown).getNextStartedActivity();
        }

        // The input method, bound to an EditText as the system binds one.
        ImeHarness harness = new ImeHarness();
        System.out.println("Input method: " + harness.ime.getClass().getName());
        print(harness.inputView, "  ");
        Keyboard keyboard = harness.keyboard();
        System.out.println("Keyboard: " + keyboard + ", keys: " + keyboard.getSortedKeys().size()
                + " (the INI key rows are refused by the signature check with this build)");
        for (Key key : keyboard.getSortedKeys()) {
            System.out.println("  key " + key.getLabel());
        }
        harness.type("hello");
        System.out.println("Typed through the key actions: " + harness.text());
        // Destroys the harness's controller once printing and typing are done.
        harness.controller.destroy();
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the views depth-first. The indent is passed on unchanged, so every printed line has
     * the same indent. Buttons and EditTexts are TextViews, so their text is printed too.
     */
    static void print(View view, String indent) {
        // isShown also requires every ancestor to be visible, so text inside hidden containers is
        // skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
