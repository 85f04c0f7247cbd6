/*
 * Walks the DIY theme flow through the real screens under native graphics. It goes from the
 * settings and My themes screens into NewDiyThemeActivity, picks a server background, then a
 * gallery photo that is cropped and brightened, then key shape, style, font, text colour and
 * sound. It saves behind an interstitial dialog and finally checks the written files, the
 * DiyConfig values, the listing and the applied theme id. A second test checks that the wallpaper
 * picker hands a gallery photo's path to CropImage. Gallery answers come from a ResolveInfo
 * registered for ACTION_GET_CONTENT and results fed back with receiveResult. The stub server
 * supplies the DIY background pack.
 */
package com.melvalia.inputmethod.diyTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.theme.old.CropImage;
import com.melvalia.inputmethod.keyboard.theme.old.WallpaperThemeManager;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.activity.LocalThemeActivity;
import com.melvalia.inputmethod.settings.ui.bean.DiyBean2;
import com.melvalia.inputmethod.settings.ui.fragment.LocalDiyThemeFragment;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.theme.ThemeScreens;
import com.melvalia.inputmethod.view.Slider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyThemeTest {

    /**
     * The background page downloads its pictures from the stub server, so the server has to be
     * running before either test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void aPhotoThemeIsMadeSavedListedAndApplied() throws Exception {
        // The keyboard preview on the DIY screen reads the skins that the app unpacks in the
        // background at start.
        PackDownloads.awaitAppResources();
        ThemeScreens.makeKeyboardDefault();

        // The settings screen (which sets up the ads the save waits on), then My themes, DIY tab,
        // the "create" tile.
        Robolectric.buildActivity(HitapSettingsActivity.class).setup();
        LocalThemeActivity local = Robolectric.buildActivity(LocalThemeActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) local.findViewById(R.id.vp)).setCurrentItem(1);
        ThemeScreens.clickLocalTheme(local, LocalDiyThemeFragment.class, null);
        // The tile only records a started intent; the test builds the next activity itself from
        // that intent.
        Intent create = shadowOf(local).getNextStartedActivity();
        assertEquals(NewDiyThemeActivity.class.getName(), create.getComponent().getClassName());
        NewDiyThemeActivity diy = Robolectric.buildActivity(NewDiyThemeActivity.class, create).setup().get();

        // The background page downloads the server's DIY background package and lists its pictures.
        GridView backgrounds = diy.findViewById(R.id.gv_diy_theme);
        // The file names in the server's diy/1/pack folder are the pictures the grid must come to
        // show. containsAll allows extra grid items, such as the tiles.
        List<String> served = Arrays.asList(new File(StubServer.defaultDataDir(), "diy/1/pack").list());
        ThemeScreens.waitUntil(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < backgrounds.getCount(); i++) {
                // String.valueOf turns a null path into "null", so an item without a path yields a
                // name that matches no served file instead of throwing.
                shown.add(new File(String.valueOf(((DiyBean2) backgrounds.getItemAtPosition(i)).path)).getName());
            }
            return shown.containsAll(served);
        });
        // A served picture, 360x240, is wider for its height than the keyboard (320x216 here):
        // there is no band to cut off, and the keyboard shows the whole picture.
        int picture = 0;
        // Finds the first grid position that holds a served picture; the wait above guarantees
        // there is one.
        while (!served.contains(new File(String.valueOf(((DiyBean2) backgrounds.getItemAtPosition(picture)).path)).getName())) {
            picture++;
        }
        clickItem(diy, R.id.gv_diy_theme, picture);
        View keyboard = diy.findViewById(R.id.keyboard_view);
        // The wait ends once the background bitmap has the picture's full 240 px height. A width
        // of 360 then shows that no band was cut off.
        ThemeScreens.waitUntil(() -> keyboard.getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) keyboard.getBackground()).getBitmap().getHeight() == 240);
        assertEquals(360, ((BitmapDrawable) keyboard.getBackground()).getBitmap().getWidth());

        // Background page, "choose a picture" tile: the host's gallery hands back a photo.
        File photo = photo(Color.rgb(60, 90, 120));
        // The gallery is registered before the tap, so an activity answers the picker's
        // ACTION_GET_CONTENT intent.
        addGallery(diy);
        // Position 1 of the background grid is the choose-a-picture tile.
        clickItem(diy, R.id.gv_diy_theme, 1);
        Intent pick = shadowOf(diy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The photo's file URI comes back as the gallery's answer, and the DIY screen then starts
        // its crop screen.
        shadowOf(diy).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Crop screen: the photo loads, the brightness slider goes to its top, OK.
        Intent cropIntent = shadowOf(diy).getNextStartedActivity();
        assertEquals(NewCropImage.class.getName(), cropIntent.getComponent().getClassName());
        NewCropImage crop = Robolectric.buildActivity(NewCropImage.class, cropIntent).setup().get();
        com.melvalia.inputmethod.scissors.CropView cropView = crop.findViewById(R.id.cv_diy);
        // crop() stays null until the photo has loaded into the crop view.
        ThemeScreens.waitUntil(() -> cropView.crop() != null);
        Slider slider = crop.findViewById(R.id.slider_diy_brightness);
        // x = width - 1 is the last pixel inside the slider, which puts it at its top value; x =
        // width would fall outside the view.
        touch(slider, slider.getWidth() - 1);
        crop.findViewById(R.id.crop_image_second_bt).performClick();
        // A finishing crop screen shows that OK was handled.
        assertTrue(crop.isFinishing());

        // Key page: the 10 px shape and the second style; font page: a font and a text colour; sound page.
        clickItem(diy, R.id.gv_diy_shape, 2);
        clickItem(diy, R.id.gv_diy_style, 1);
        GridView fonts = diy.findViewById(R.id.gv_diy_font);
        // The font and colour are read from the adapters before their clicks, so the asserts below
        // compare against what was actually chosen rather than fixed ids.
        CustomFontBean font = (CustomFontBean) fonts.getAdapter().getItem(fonts.getCount() - 1);
        clickItem(diy, R.id.gv_diy_font, fonts.getCount() - 1);
        GridView colours = diy.findViewById(R.id.gv_diy_text_color);
        int colour = (Integer) colours.getAdapter().getItem(3);
        clickItem(diy, R.id.gv_diy_text_color, 3);
        GridView sounds = diy.findViewById(R.id.gv_diy_sound);
        CustomSoundBean sound = (CustomSoundBean) sounds.getAdapter().getItem(0);
        clickItem(diy, R.id.gv_diy_sound, 0);

        // Save (the tick in the header): an interstitial ad shows first; once the user closes it,
        // the theme is saved and My themes opens on it.
        // (The settings screen's own tip dialog is still up; the ad is the next one.)
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        // The tip dialog is kept from before the click, so the wait can tell the new ad dialog
        // apart; getLatestDialog is already non-null before the save.
        diy.findViewById(R.id.iv_menu).performClick();
        ThemeScreens.waitUntil(() -> ShadowDialog.getLatestDialog() != tip && ShadowDialog.getLatestDialog().isShowing());
        // Closing the ad, as the user would, is what lets the save go on and start My themes.
        ShadowDialog.getLatestDialog().dismiss();
        Intent saved = ThemeScreens.nextStarted(LocalThemeActivity.class);
        // The saved theme's id, used below for every lookup.
        assertEquals("c1", saved.getStringExtra("diy_theme_id"));

        // The resource path is used as a prefix: file names are appended directly with no
        // separator.
        String res = ThemeManager2.getInstance().getResourcePath("c1");
        assertTrue(new File(res + "button_keyboard_common.png").isFile());
        assertTrue(new File(res + "bg_keyboard_preview.png").isFile());
        Bitmap background = BitmapFactory.decodeFile(ThemeManager2.getInstance().getThemePath("c1") + "wallpaper_bg.png");
        // The photo's colour, brightened by the slider's top value (+127).
        int pixel = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
        // The photo is rgb(60, 90, 120). Adding 127 gives about (187, 217, 247), so the thresholds
        // 170, 200 and 230 pass only if the brightening was applied, while leaving some margin.
        assertTrue(Color.red(pixel) > 170 && Color.green(pixel) > 200 && Color.blue(pixel) > 230);
        DiyConfig config = DiyConfig.getInstance();
        // Shape position 2 must map to the radius stored in diy_key_round_radius_one.
        assertEquals(getInteger(R.integer.diy_key_round_radius_one), config.getKeyRoundRadius("c1"));
        assertEquals(sound.audioId, config.getSoundId("c1"));
        assertEquals(font.fontId, config.getFontId("c1"));
        // getTextColor takes no theme id, unlike the other getters.
        assertEquals(colour, config.getTextColor());

        LocalThemeActivity mine = Robolectric.buildActivity(LocalThemeActivity.class, saved).setup().get();
        // The intent from the save opens My themes, which must list c1 among its DIY themes. The
        // theme id is then polled, since it is only awaited after the screen is built.
        assertTrue(ThemeScreens.localThemeIds(mine, LocalDiyThemeFragment.class).contains("c1"));
        ThemeScreens.waitUntil(() -> "c1".equals(KeyboardProperties.ThemeId.getValue()));
    }

    private static int getInteger(int id) {
        return RuntimeEnvironment.getApplication().getResources().getInteger(id);
    }

    @Test
    public void theWallpaperPickerHandsAGalleryPhotoToTheCropScreen() throws Exception {
        File photo = photo(Color.BLUE);
        // This picker has its own gallery button, unlike the tile in the DIY grid.
        WallpaperThemeManager picker = Robolectric.buildActivity(WallpaperThemeManager.class).setup().get();
        addGallery(picker);
        picker.findViewById(R.id.wallpaper_gallery).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the photo's own file path as its data.
        assertEquals(photo.getPath(), crop.getData().getPath());
    }

    /** The host's gallery, which answers the pickers' ACTION_GET_CONTENT for JPEG images. */
    private static void addGallery(Activity activity) {
        // Registered for an intent with ACTION_GET_CONTENT, CATEGORY_OPENABLE and type image/jpeg,
        // so the shadow package manager resolves a picker intent built that way.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/jpeg"), gallery);
    }

    private static File photo(int colour) throws Exception {
        // A 400x600 portrait picture in one flat colour, so any pixel of a cropped result still
        // shows that colour after brightening. PNG is lossless, and the quality value of 100 has
        // no effect on it.
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // The file name is always the same, so a second call overwrites the earlier photo.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void clickItem(Activity activity, int gridId, int position) {
        GridView grid = activity.findViewById(gridId);
        // getChildAt indexes the visible children, so this relies on the grid being at the top
        // with the position on screen. The item id comes from the adapter.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    private static void touch(View view, float x) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same x, half-way down the view and 10 ms apart, make a tap at
        // that spot.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
