package com.melvalia.inputmethod.theme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import android.app.Application;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.AppInitializer;
import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.settings.ui.adapter.ThemeListAdapter2;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.fragment.LocalThemeBaseFragment;
import com.melvalia.inputmethod.view.BaseStoreAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

/** Small helpers the theme and DIY screen tests share. */
public final class ThemeScreens {

    private ThemeScreens() {
    }

    /** Idles the main looper (where answers and background results land) until the condition holds; fails after 30 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The activity's fragment of the class, searched through the child fragment managers too. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found;
    }

    private static <T extends Fragment> T find(android.support.v4.app.FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * The host's data partition gets free space, and the app unpacks its base resources as it
     * does in the background on start (at the Application's start there was no space yet).
     */
    public static void startWithFreeSpace() throws InterruptedException {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 900000, 900000);
        if (!AppInitializer.getInstance().isInitialized()) {
            ThemeManager2.getInstance().checkVersionUpgrade();
            waitUntil(() -> AppInitializer.getInstance().isInitialized());
        }
    }

    /** The host's part: the user has picked this keyboard as the default one. */
    public static void makeKeyboardDefault() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + FunnyIME.class.getName());
    }

    /** Theme ids a My-themes page lists. */
    public static List<String> localThemeIds(FragmentActivity activity, Class<? extends LocalThemeBaseFragment> page) {
        RecyclerView list = fragment(activity, page).getView().findViewById(R.id.theme_listview);
        ThemeListAdapter2 adapter = (ThemeListAdapter2) list.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(((ThemeBean) adapter.getItem(i)).themeId);
        }
        return ids;
    }

    /** Data rows of a store adapter (its header rows not counted). */
    public static int rows(BaseStoreAdapter<?> adapter) {
        return adapter.getItemCount() - adapter.getHeaderCount();
    }
}
