package com.melvalia.inputmethod.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import android.app.Application;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.settings.ui.adapter.ThemeListAdapter2;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.fragment.LocalThemeBaseFragment;
import com.melvalia.inputmethod.view.BaseStoreAdapter;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java.util.function.BooleanSupplier;

/** Small helpers the theme and DIY screen tests share. */
public final class ThemeScreens {

    private ThemeScreens() {
    }

    /** Idles the main looper (where answers and background results land) until the condition holds; fails after 60 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The main looper's clock moves with the wait, so delayed work comes due as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Waits for the app to start the screen (passing over other starts) and gives its intent. */
    public static Intent nextStarted(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && screen.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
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
     * Puts a store theme on the device as the store's download does (the archive fetched from the
     * stub server, its record saved, the archive unpacked by ThemeManager2), without applying it.
     */
    public static ThemeBean installFromStore(String id) throws Exception {
        File mobi = fetchArchive(id, new File(RuntimeEnvironment.getApplication().getCacheDir(), "theme/down"));
        ThemeBean bean = new ThemeBean();
        bean.themeId = id;
        bean.showName = "Theme " + id;
        bean.themePath = mobi.getAbsolutePath();
        bean.themeType = 1;
        bean.state = 5;
        bean.themeDate = System.currentTimeMillis();
        DbManager2.getThemeDao().saveTheme(bean);
        if (!ThemeManager2.getInstance().applyTheme(bean)) {
            throw new AssertionError("theme " + id + " not installed");
        }
        return bean;
    }

    /** Fetches the theme's archive from the stub server into the folder, as <id>.mobi. */
    public static File fetchArchive(String id, File dir) throws Exception {
        File mobi = new File(dir, id + ".mobi");
        dir.mkdirs();
        try (InputStream in = new URL(ApiConfig.HOST + "/files/theme/" + id + ".mobi").openStream()) {
            Files.copy(in, mobi.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return mobi;
    }

    /** Clicks the row of a My-themes page that shows the theme (null: the DIY "create" tile). */
    public static void clickLocalTheme(FragmentActivity activity, Class<? extends LocalThemeBaseFragment> page, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment(activity, page).getView().findViewById(R.id.theme_listview);
        int position = localThemeIds(activity, page).indexOf(id);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The host's part: the user has enabled this keyboard and picked it as the default one. */
    public static void makeKeyboardDefault() {
        Application app = RuntimeEnvironment.getApplication();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), FunnyIME.class.getName(), "FunnyIME", null);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(ime));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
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
