/*
 * Hosts a keyboard-theme designer: a pager of editing pages, a live keyboard preview built from
 * skin settings, and a header whose confirm button saves the result as a wallpaper theme.
 * Background images arrive as a sticky EventBus BitmapHolder or through the DiyChangeListener
 * callbacks. Each one is cropped to the keyboard's aspect ratio for the preview, and the uncropped
 * image is kept for saving. A key color is taken from it on a worker thread and stored in the
 * shared DiyConfig singleton before the key style page is refreshed. Text color, font, sound and
 * key style choices also arrive through the listener and stay in fields until ThemeSaveTask runs
 * after an optional interstitial ad closes, writing the theme's database records, images, sound
 * and font before opening the local theme list. DiyConfig holds the diy name only between onResume
 * and onPause, and unless a save succeeded, onPause reloads the sound found at creation.
 */
package com.melvalia.inputmethod.diyTheme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewStub;
import android.widget.ImageView;
import android.support.v7.graphics.Palette;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.ThemeLoader;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.expression.MyViewPager;
import com.melvalia.inputmethod.keyboard.internal.KeyStyle;
import com.melvalia.inputmethod.keyboard.internal.KeyboardParams;
import com.melvalia.inputmethod.keyboard.internal.KeyboardRow;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.settings.ui.activity.LocalThemeActivity;
import com.melvalia.inputmethod.settings.ui.bean.CustomThemeBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.fragment.CustomSoundLoader;
import com.melvalia.inputmethod.settings.ui.widget.IndicatorBinder;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ScrollIndicatorView;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.event.BitmapHolder;
import com.melvalia.inputmethod.image.BitmapAverageColor;
import com.melvalia.inputmethod.image.BitmapUtils;
import com.melvalia.inputmethod.util.DelimitedTokenizer;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.FileUtils3;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import com.melvalia.inputmethod.util.MainThreadHandler;
import com.balysv.materialripple.MaterialRippleLayout;
import com.melvalia.inputmethod.view.SurfaceViewProgress;
import com.hitap.inputmethod.R;
import com.daldarel.adhub.AdOpenListener;
import com.daldarel.adhub.InterstitialAdFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自定义详情页
 */

public class NewDiyThemeActivity extends BaseActivity implements View.OnClickListener, DiyChangeListener {
    /**
     * Set as DiyConfig's diy name in onCreate and onResume and replaced by an empty string in
     * onPause, so DiyConfig carries it only while this screen is in the foreground.
     */
    public static String diyName = "en_US";
    public static String TAG = "NewDiyThemeActivity";
    private Context context;
    private static final double[] ADJUST_STEPS = new double[]{-0.1D, 0.0D, 0.1D, 0.2D, 0.3D};
    private RelativeLayout rootLayout;
    private MyViewPager viewPager;
    private DiyKeyboardView keyboardView;
    private DiyPagerAdapter pagerAdapter;
    private int selectedPage;
    RelativeLayout headerView;
    private ThemeLoader themeLoader;
    /**
     * Sound read from the sound DAO at creation; onPause loads it again unless a save has
     * succeeded.
     */
    private CustomSoundBean customSound;
    private int margin;
    /**
     * Guards against a second save starting. It is set before the space check and cleared on the
     * no-space path or when the save task fails; a successful save finishes the activity instead.
     */
    private boolean isSaving;
    private ThemeManager2 settingsManager;
    private IniConfig keyboardConfig;
    private DiyConfig keyStyleManager;
    /**
     * Taken from the intent extra diy_theme_show_name, default 1. It forms the theme id (c plus
     * the index) and the suffix of the shown name, so index 3 gives id c3.
     */
    private int themeIndex;
    /**
     * Stays 255 in the shown code and is written as the theme alpha of the saved CustomThemeBean.
     */
    private int themeAlpha;
    /**
     * Keyboard view captured by the save task. buildShareBitmap and buildPreviewBitmap compose
     * their images around it and return null while it is unset or recycled.
     */
    Bitmap wallpaperBitmap;
    /**
     * Uncropped background image, written as the theme background JPEG and scaled for the
     * preview's top strip; scaleBitmap may recycle it.
     */
    private Bitmap sourceBitmap;
    /**
     * Sound picked in the editor; when it is still null at save time, an empty CustomSoundBean is
     * saved for the theme instead.
     */
    private CustomSoundBean selectedSound;
    private CustomFontBean customFont;
    private Typeface typeface;
    /**
     * Cropped copy of the background, shown behind the keys and used for color extraction.
     */
    private Bitmap previewBitmap;

    public NewDiyThemeActivity() {
        this.margin = KeyboardLayout.getInstance().scaleWidth(8);
        this.isSaving = false;
        this.themeAlpha = 255;
    }
    /**
     * Main-thread handler: message 1 shows the progress view and 2 hides it, and other codes are
     * ignored. Only 2 is sent here, from onUserLeaveHint and after a failed save, and onDestroy
     * drops any pending messages.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    NewDiyThemeActivity.this.showProgress();
                    break;
                case 2:
                    NewDiyThemeActivity.this.hideProgress();
                    break;
            }

        }
    };
    private SurfaceViewProgress progressView;
    /**
     * Set only after a successful save, just before finish, so the onPause that follows skips
     * reloading the earlier sound.
     */
    private boolean saved = false;
    /**
     * Keyboard size in pixels, filled in by initKeyboard; while either value is zero,
     * cropToKeyboard leaves images uncropped.
     */
    private int baseHeight = 0;
    private int baseWidth = 0;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        saved = false;
        setContentView(R.layout.diy_theme_setting_layout2);
        themeIndex = getIntent().getIntExtra("diy_theme_show_name", 1);
        settingsManager = ThemeManager2.getInstance();
        themeLoader = new ThemeLoader(this, settingsManager);
        keyboardConfig = settingsManager.getCurrentSkin();
        keyStyleManager = DiyConfig.getInstance();
        // DiyConfig is a singleton, so its state is reset to defaults here before the pages and
        // the preview read it.
        keyStyleManager.resetDefaults();
        keyStyleManager.setDiyName(diyName);
        customSound = DbManager2.getCustomSoundDao().findUsedSound();
        initView();
        // Registering last matters. EventBus delivers a pending sticky BitmapHolder during
        // register, and onEvent needs the keyboardView and pagerAdapter that initView has just
        // built.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        rootLayout = (RelativeLayout)this.findViewById(R.id.diy_layout);
        progressView = new SurfaceViewProgress(this);
        rootLayout.addView(progressView);
        initViewPager();
        initHeadView();
        initKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(keyStyleManager != null) {
            keyStyleManager.setDiyName(diyName);
        }

    }

    /**
     * Posts message 2 so the progress view is hidden when the user leaves the screen.
     */
    @Override
    protected void onUserLeaveHint() {
        handler.sendEmptyMessage(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(keyStyleManager != null) {
            keyStyleManager.setDiyName("");
        }

        // Without a successful save, the sound found at creation is reloaded along with the sound
        // settings of its skin. Any failure here is ignored.
        if (customSound != null && !saved) {
            try {
                this.applySound(customSound, false);
                IniConfig skin = ThemeManager2.getInstance().loadSkinFromPath(customSound.configPath);
                SoundManager.getInstance().loadTheme(skin, customSound.soundDir);
            } catch (Exception e) {
                ;
            }
        }

    }

    private void initViewPager() {
        viewPager = (MyViewPager)findViewById(R.id.vp_diy_setting);
        viewPager.setName(this.getClass().getSimpleName());
        ScrollIndicatorView indicatorView = (ScrollIndicatorView)findViewById(R.id.indicator_diy);
        indicatorView.getLayoutParams().height = KeyboardLayout.getInstance().getBarHeight();
        indicatorView.setClickRipple(false);
        // Keeps up to four pages on each side of the current one alive instead of destroying them
        // as the user swipes.
        viewPager.setOffscreenPageLimit(4);
        IndicatorBinder indicatorBinder = new IndicatorBinder(indicatorView, viewPager);
        pagerAdapter = new DiyPagerAdapter(getSupportFragmentManager(), context);
        indicatorBinder.setAdapter(pagerAdapter);
        indicatorBinder.setOnTabSelectedListener(new IndicatorBinder.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int previousPage, int currentPage) {
                selectedPage = currentPage;
            }
        });
    }

    private void initHeadView() {
        // Right-to-left languages inflate the other header stub; both variants are then searched
        // for the same child ids below.
        if(DeviceUtils.isRtlLanguage()) {
            this.headerView = (RelativeLayout)((ViewStub)this.findViewById(R.id.headview_ar)).inflate();
        } else {
            this.headerView = (RelativeLayout)((ViewStub)this.findViewById(R.id.headview)).inflate();
        }

        this.headerView.findViewById(R.id.iv_menu).setVisibility(View.VISIBLE);
        this.headerView.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.activity_down_out);
            }
        });
        ((TextView)this.headerView.findViewById(R.id.tv_title)).setText(R.string.wallpaper_theme_name);
        ImageView menuBtn = (ImageView)this.headerView.findViewById(R.id.iv_menu);
        menuBtn.setImageResource(R.drawable.my_theme_ok);
        menuBtn.setVisibility(View.VISIBLE);
        // Both the icon and its ripple container call onClick, but onClick acts only on the icon's
        // id.
        menuBtn.setOnClickListener(this);
        ((MaterialRippleLayout)this.headerView.findViewById(R.id.mrl_menu_contianer)).setOnClickListener(this);
    }

    /**
     * Builds the preview's Key list from skin settings. ROWS names row sections, each row's KEYS
     * names key sections, and each key's label, minor label, code, size and style are looked up by
     * that key name. Keys are laid out left to right by advancing the row's x position by each
     * key's width.
     */
    private void initKeyboard() {
        this.baseWidth = ResourceUtils.getKeyboardWidth(context.getResources());
        this.baseHeight = ResourceUtils.getDefaultKeyboardHeight(context.getResources());
        // Every lookup below reads the current skin, falls back to the template skin, and then
        // falls back to a fixed default.
        String keyboardRows = keyboardRows(keyboardConfig);
        DelimitedTokenizer rowTokenizer = new DelimitedTokenizer(keyboardRows, ',');
        int rowCount = rowTokenizer.countTokens();
        List<Key> keyBeans = new ArrayList();
        KeyboardParams keyParams = new KeyboardParams();
        keyParams.mBaseHeight = this.baseHeight;
        keyParams.mBaseWidth = this.baseWidth;
        keyParams.mDefaultKeyWidth = keyWidth(keyboardConfig, this.baseWidth);
        keyParams.mDefaultRowHeight = keyHeight(keyboardConfig, this.baseHeight);
        keyParams.mHorizontalGap = horizontalGap(keyboardConfig, keyParams.mBaseWidth);
        keyParams.mVerticalGap = verticalGap(keyboardConfig, keyParams.mBaseHeight);
        // rowIndex counts every token, skipped ones included, so only the final ROWS token gets
        // the last-row flag. With ROWS of R1,R2,R3, rowCount is 3 and only R3 is flagged; if the
        // final token is skipped, no built row receives the flag.
        int rowIndex = 0;

        while(rowTokenizer.hasMoreTokens()) {
            String rowLabel = rowTokenizer.nextToken();
            ++rowIndex;
            if(rowLabel != null) {
                // Row names containing the character 4 are left out of the preview entirely.
                if(rowLabel.contains("4")) {
                    continue;
                }

                KeyboardRow row = new KeyboardRow(keyParams, rowLabel, keyboardConfig, 0, rowIndex == rowCount);
                String keySections = keysForRow(rowLabel, keyboardConfig);
                DelimitedTokenizer keyTokenizer = new DelimitedTokenizer(keySections, ',');

                while(keyTokenizer.hasMoreTokens()) {
                    String keyName = keyTokenizer.nextToken();
                    String minorLabel = minorLabel(keyName, keyboardConfig);
                    String label = keyLabel(keyName, keyboardConfig);
                    int code = keyCodes(keyName, keyboardConfig);
                    int keyHeight = rowHeight(keyName, keyboardConfig, keyParams.mDefaultRowHeight);
                    int keyWidth = rowWidth(keyName, keyboardConfig, keyParams.mDefaultKeyWidth);
                    // x comes from the row's running position, which advances after each key is
                    // added; y sits one pixel above the row's y.
                    int keyX = (int)row.getCurrentX();
                    int keyY = row.getRowY() - 1;
                    KeyStyle keyStyle = KeyStyle.create(keyName, keyboardConfig);

                    Key keyBean = new Key(label, code, "", minorLabel, 0, 0, keyX, keyY, keyWidth, keyHeight, 2, 2);
                    keyBean.setVisualAttributes(keyStyle);
                    keyBeans.add(keyBean);
                    row.advanceX(keyWidth);
                }
            }
        }

        this.keyboardView = (DiyKeyboardView)findViewById(R.id.keyboard_view);
        this.keyboardView.setKeys(keyBeans);
    }

    /**
     * Each of these helpers reads the value from the given skin. Its fallback argument is the same
     * lookup on the template skin, whose own fallback is 0, null or the passed default. The base
     * width or height is passed to getScreenInt as the reference size.
     */
    private int keyWidth(IniConfig iniConfig, int baseWidth) {
        return SkinDrawables.getScreenInt(iniConfig, "Key", "W", baseWidth, SkinDrawables.getScreenInt(getCurrentConfig(), "Key", "W", baseWidth, 0));
    }

    private int keyHeight(IniConfig iniConfig, int baseHeight) {
        return SkinDrawables.getScreenInt(iniConfig, "Key", "H", baseHeight, SkinDrawables.getScreenInt(getCurrentConfig(), "Key", "H", baseHeight, 0));
    }

    private int verticalGap(IniConfig iniConfig, int baseHeight) {
        return SkinDrawables.getScreenInt(iniConfig, "Keyboard", "V_GAP", baseHeight, SkinDrawables.getScreenInt(getCurrentConfig(), "Keyboard", "V_GAP", baseHeight, 0));
    }

    private int horizontalGap(IniConfig iniConfig, int baseWidth) {
        return SkinDrawables.getScreenInt(iniConfig, "Keyboard", "H_GAP_QWERTY", baseWidth, SkinDrawables.getScreenInt(getCurrentConfig(), "Keyboard", "H_GAP_QWERTY", baseWidth, 0));
    }

    private String keyboardRows(IniConfig iniConfig) {
        return SkinDrawables.getString(iniConfig, "Keyboard", "ROWS", SkinDrawables.getString(getCurrentConfig(), "Keyboard", "ROWS", null));
    }

    private String keysForRow(String rowName, IniConfig iniConfig) {
        return SkinDrawables.getString(iniConfig, rowName, "KEYS", SkinDrawables.getString(getCurrentConfig(), rowName, "KEYS", null));
    }

    private String minorLabel(String keyName, IniConfig iniConfig) {
        return SkinDrawables.getString(iniConfig, keyName, "MINOR_LABEL", SkinDrawables.getString(getCurrentConfig(), keyName, "MINOR_LABEL", null));
    }

    /**
     * Per-key size, falling back to the row default from the Key section. The reference size here
     * is the baseHeight or baseWidth field, so initKeyboard must set those fields first.
     */
    private int rowHeight(String keyName, IniConfig iniConfig, int defaultValue) {
        return SkinDrawables.getScreenInt(iniConfig, keyName, "H", this.baseHeight, SkinDrawables.getScreenInt(getCurrentConfig(), keyName, "H", this.baseHeight, defaultValue));
    }

    private int rowWidth(String keyName, IniConfig iniConfig, int defaultValue) {
        return SkinDrawables.getScreenInt(iniConfig, keyName, "W", this.baseWidth, SkinDrawables.getScreenInt(getCurrentConfig(), keyName, "W", this.baseWidth, defaultValue));
    }

    private String keyLabel(String keyName, IniConfig iniConfig) {
        return SkinDrawables.getString(iniConfig, keyName, "LABEL", SkinDrawables.getString(getCurrentConfig(), keyName, "LABEL", null));
    }

    private int keyCodes(String keyName, IniConfig iniConfig) {
        return SkinDrawables.getIntWithFallback(iniConfig, keyName, "CODES", SkinDrawables.getIntWithFallback(getCurrentConfig(), keyName, "CODES", 0));
    }

    /**
     * Template skin, the second source for every lookup above; it is fetched from ThemeManager2 on
     * each call.
     */
    private IniConfig getCurrentConfig() {
        return ThemeManager2.getInstance().getTemplateSkin();
    }

    /**
     * Only the confirm icon acts. When an interstitial is loaded, it is shown first and the save
     * starts when it closes, and the listener is then cleared so a later ad close does not save
     * again. Otherwise the save starts at once.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_menu) {
            final Runnable action = new Runnable() {
                @Override
                public void run() {
                    if (!NewDiyThemeActivity.this.isSaving) {
                        NewDiyThemeActivity.this.isSaving = true;
                        // Checks free internal space against a fixed byte threshold before any
                        // theme file is written. When space is short, isSaving is cleared so the
                        // user can try again after the dialog.
                        if (StorageSpaceUtils.checkInternalSpace(5242881L)) {
                            // Runs on the shared thread pool rather than the default serial
                            // executor, so the task does not queue behind other AsyncTasks.
                            NewDiyThemeActivity.this.new ThemeSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else {
                            NewDiyThemeActivity.this.isSaving = false;
                            new MessageDialog.MessageDialogBuilder(NewDiyThemeActivity.this).setMessage(R.string.space_not_enough_tips).setCancelable(false).setNegativeButton(R.string.ok, new Runnable() {
                                @Override
                                public void run() {
                                }
                            }).create();
                        }
                    }

                }
            };
            final InterstitialAdFetcher adFetcher = InterstitialAdFetcher.get();
            if(adFetcher.isLoaded()) {
                adFetcher.setAdOpenListener(new AdOpenListener() {
                    @Override
                    public void onClose() {
                        action.run();
                        adFetcher.setAdOpenListener(null);
                    }
                });
                adFetcher.showImmediately();
            } else {
                action.run();
            }
        }

    }

    /**
     * Receives, on the main thread, a background chosen elsewhere and posted as a sticky event.
     */
    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onEvent(BitmapHolder bitmapHolder) {
        // Removing the sticky event stops it from being delivered again to a later registration.
        EventBus.getDefault().removeStickyEvent(bitmapHolder);
        previewBitmap = bitmapHolder.getBitmap();
        if(previewBitmap != null) {
            // The uncropped image is kept for saving; the keyboard shows the cropped copy.
            sourceBitmap = previewBitmap;
            previewBitmap = cropToKeyboard(previewBitmap);
            BitmapDrawable keyDrawable = new BitmapDrawable(this.getResources(), previewBitmap);
            keyboardView.setBackgroundImage(keyDrawable);
            // Color extraction runs off the main thread. The key style page (index 1 in the pager)
            // is refreshed back on the UI thread once setBackgroundColor holds the new color.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    keyStyleManager.setBackgroundColor(extractColor(previewBitmap));
                    NewDiyThemeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((DiyKeyStyleFragment)pagerAdapter.getFragment(1)).refresh();
                        }
                    });
                }
            });
            thread.start();
        }

    }

    /**
     * Keeps the bottom slice of the image that matches the keyboard's height-to-width ratio. For a
     * 1080x1920 image and a 1080x700 keyboard, offset = 1920 - 700*1080/1080 = 1220, and the
     * 1080x700 bottom is kept. A 1080x500 image gives a negative offset, clamped to 0, so it is
     * kept whole.
     */
    private Bitmap cropToKeyboard(Bitmap bitmap) {
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        int offset = 0;
        // keep the bottom part that has the keyboard's aspect ratio
        if(baseHeight != 0 && baseWidth != 0 && imgWidth != 0 && imgHeight != 0) {
            offset = Math.max(0, imgHeight - baseHeight * imgWidth / baseWidth);
        }

        int cropHeight = imgHeight - offset;
        Bitmap cropped = null;

        try {
            cropped = Bitmap.createBitmap(bitmap, 0, offset, imgWidth, cropHeight, null, false);
        } catch (OutOfMemoryError e) {
            ;
        }

        // If cropping runs out of memory, the uncropped image is used.
        return cropped == null?bitmap:cropped;
    }

    /**
     * Returns the vibrant swatch's RGB from a palette of at most 24 colors. When generation fails
     * or no vibrant swatch exists, it returns the image's average color instead.
     */
    private int extractColor(Bitmap bitmap) {
        Palette palette = null;

        try {
            palette = Palette.from(bitmap).maximumColorCount(24).generate();
        } catch (Exception e) {
            ;
        }

        int color = 0;
        // setBackgroundTextColor is called only when a result is found. With no result, the average
        // color is returned and the bottom value keeps its previous setting.
        if(palette != null && palette.getVibrantSwatch() != null) {
            // The title text color is the swatch's suggested readable color for text drawn on that
            // swatch.
            color = palette.getVibrantSwatch().getTitleTextColor();
            keyStyleManager.setBackgroundTextColor(color);
            int topColor = palette.getVibrantSwatch().getRgb();
            return topColor;
        } else {
            return BitmapAverageColor.averageColor(bitmap);
        }
    }

    /**
     * Draws the view into a new ARGB bitmap of the view's size. A view with zero width or height
     * uses the screen's short side as width and 0.624 of it as height, so 1080 gives 1080x673. A
     * failure while drawing yields null.
     */
    private Bitmap captureView(View view) {
        int shortSide = AppConfig.getShortSide(this);
        Bitmap keyboardBitmap = Bitmap.createBitmap(view.getWidth() != 0 ? view.getWidth() : shortSide, view.getHeight() != 0 ? view.getHeight() : (int)(shortSide * 0.624D), Config.ARGB_8888);

        try {
            Canvas canvas = new Canvas(keyboardBitmap);
            view.draw(canvas);
            return keyboardBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stacks a strip above the captured keyboard: the background scaled to the keyboard width and
     * cut to a fifth of its height, overlaid by a menu icon tinted with textColor on keyTopColor.
     * With a 1080x700 capture, the strip is 140 high and the result is 1080x840. Without a
     * background image, the capture itself is returned.
     */
    private Bitmap buildPreviewBitmap() {
        if(this.wallpaperBitmap != null && !this.wallpaperBitmap.isRecycled()) {
            if(this.sourceBitmap == null) {
                return this.wallpaperBitmap;
            } else {
                int headHeight = this.wallpaperBitmap.getHeight() / 5;
                Bitmap topBitmap = this.scaleBitmap(this.sourceBitmap, this.wallpaperBitmap.getWidth());
                ImageView headView = new ImageView(this);
                headView.setImageDrawable(this.tintDrawable(this.getResources().getDrawable(R.drawable.wallpaper_menu_bg)));
                headView.setBackgroundColor(this.keyStyleManager.getState().keyTopColor);
                headView.measure(MeasureSpec.makeMeasureSpec(256, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(256, MeasureSpec.EXACTLY));
                headView.layout(0, 0, this.wallpaperBitmap.getWidth(), headHeight);
                Bitmap headBitmap = Bitmap.createBitmap(this.wallpaperBitmap.getWidth(), headHeight, Config.ARGB_8888);
                Canvas headCanvas = new Canvas(headBitmap);
                headView.draw(headCanvas);
                // Takes the first headHeight rows of the scaled background. If the scaled image is
                // shorter than that, createBitmap throws and the save task's catch skips the
                // preview.
                topBitmap = Bitmap.createBitmap(topBitmap, 0, 0, this.wallpaperBitmap.getWidth(), headHeight, null, false);
                Bitmap collage = Bitmap.createBitmap(this.wallpaperBitmap.getWidth(), this.wallpaperBitmap.getHeight() + headBitmap.getHeight(), Config.ARGB_8888);
                Canvas collageCanvas = new Canvas(collage);
                // Drawing order: the background strip first, then the header view over it, then
                // the keyboard shifted down by the strip's height.
                collageCanvas.drawBitmap(topBitmap, new Matrix(), null);
                collageCanvas.drawBitmap(headBitmap, new Matrix(), null);
                collageCanvas.drawBitmap(this.wallpaperBitmap, 0.0F, (float)headBitmap.getHeight(), null);
                topBitmap.recycle();
                headBitmap.recycle();
                return collage;
            }
        } else {
            return null;
        }
    }

    /**
     * Scales uniformly so the width becomes targetWidth; a 720x1280 source with a target of 1080
     * gives scale 1.5 and 1080x1920. The source is recycled only when createBitmap returned a
     * different object, since it can hand back the source itself.
     */
    private Bitmap scaleBitmap(Bitmap source, int targetWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float scale = (float)targetWidth / sourceWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);
        if(scaled != source) {
            source.recycle();
        }

        return scaled;
    }

    private Drawable tintDrawable(Drawable drawable) {
        // Tints a new instance built from the drawable's constant state with textColor. textColor
        // stays -1 (opaque white) until onIndexSelected sets it. A null drawable is returned as
        // is.
        return drawable != null?BitmapUtils.tintDrawable(drawable.getConstantState().newDrawable(), textColor):drawable;
    }

    /**
     * Puts a center-cropped top image, the keyboard's width and half its height, above the
     * captured keyboard. A 1080x700 capture gives a 350-high top and a 1080x1050 result. Glide's
     * get blocks until loading ends, so this runs inside the save task. If loading fails, the
     * capture itself is returned, and the caller checks for that before recycling.
     */
    public Bitmap buildShareBitmap() {
        if(this.wallpaperBitmap != null && !this.wallpaperBitmap.isRecycled()) {
            Bitmap topBitmap = null;

            try {
                topBitmap = Glide.with(this.context).load(Integer.valueOf(R.drawable.diy_facebookl_share_top)).asBitmap().centerCrop().into(this.wallpaperBitmap.getWidth(), this.wallpaperBitmap.getHeight() / 2).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            if(topBitmap == null) {
                return this.wallpaperBitmap;
            } else {
                // The solid layer uses the color stored through setBackgroundColor. It sits under
                // the top image, so the key color shows through any transparent areas.
                Bitmap topCapture = this.fillBitmap(topBitmap, this.keyStyleManager.getBackgroundColor());
                Bitmap mergedTop = Bitmap.createBitmap(this.wallpaperBitmap.getWidth(), this.wallpaperBitmap.getHeight() + topBitmap.getHeight(), Config.ARGB_8888);
                Canvas keyboardCanvas = new Canvas(mergedTop);
                keyboardCanvas.drawBitmap(topCapture, new Matrix(), null);
                keyboardCanvas.drawBitmap(topBitmap, new Matrix(), null);
                keyboardCanvas.drawBitmap(this.wallpaperBitmap, 0.0F, (float)topBitmap.getHeight(), null);
                // Only the two temporary layers are recycled; buildPreviewBitmap still needs the
                // capture afterwards.
                topCapture.recycle();
                topBitmap.recycle();
                return mergedTop;
            }
        } else {
            return null;
        }
    }

    /**
     * A null bitmap writes nothing, and failures to open or compress are only printed, so callers
     * cannot tell whether the file was written. The quality of 100 has no effect on PNG output,
     * which is lossless.
     */
    private void saveAsPng(Bitmap bitmap, String path) {
        if(bitmap != null) {
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(path);
                bitmap.compress(CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Same contract as saveAsPng, but writes JPEG at quality 90, a format with no alpha channel.
     */
    private void saveAsJpeg(Bitmap bitmap, String path) {
        if(bitmap != null) {
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(path);
                bitmap.compress(CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Draws one key image: DiyConfig's paddings around a square body of side itemWidth, filled
     * with the top color for the normal image or the bottom color for the pressed one. When
     * strokeWidth is nonzero, the body is also outlined with the stroke color. A radius of 20
     * gives itemWidth 41 and a bitmap width of 41 plus the left and right paddings.
     */
    private Bitmap createKeyBackground(DiyConfig.DiyThemeState themeState, boolean isFront) {
        float roundRadius = themeState.keyRoundRadius;
        // the key body is at least 31px wide, whatever the corner radius
        int itemWidth = (int)((themeState.keyRoundRadius < 15 ? 15.0F : themeState.keyRoundRadius) * 2.0F + 1.0F);
        int bgWidth = itemWidth + DiyConfig.keyPaddingLeft + DiyConfig.keyPaddingRight;
        int bodyBottom = itemWidth + DiyConfig.keyPaddingTop;
        int bgHeight = bodyBottom + DiyConfig.keyPaddingBottom;
        Bitmap keyBg = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
        Canvas keyCanvas = new Canvas(keyBg);
        Paint keyPaint = new Paint();
        Rect rect = new Rect(0, 0, bgWidth, bgHeight);
        Rect bodyRect = new Rect(DiyConfig.keyPaddingLeft, DiyConfig.keyPaddingTop, DiyConfig.keyPaddingLeft + itemWidth, bodyBottom);
        RectF bounds = new RectF(bodyRect);
        keyPaint.setAntiAlias(true);
        keyPaint.setColor(Color.TRANSPARENT);
        keyPaint.setStyle(Style.FILL);
        keyCanvas.drawRect(rect, keyPaint);
        keyPaint.setAlpha(255);
        if(isFront) {
            keyPaint.setColor(themeState.keyTopColor);
        } else {
            keyPaint.setColor(themeState.keyBottomColor);
        }

        keyCanvas.drawRoundRect(bounds, roundRadius, roundRadius, keyPaint);
        // The stroke follows the body's rounded rect and is centered on its edge, so half of its
        // width falls into the padding.
        if(themeState.strokeWidth != 0) {
            keyPaint.setColor(themeState.strokeColor);
            keyPaint.setStyle(Style.STROKE);
            keyPaint.setStrokeWidth((float)themeState.strokeWidth);
            keyPaint.setAntiAlias(true);
            keyCanvas.drawRoundRect(bounds, roundRadius, roundRadius, keyPaint);
        }

        keyPaint.setAntiAlias(true);
        keyPaint.setColor(Color.TRANSPARENT);
        keyPaint.setFilterBitmap(true);
        keyCanvas.drawBitmap(keyBg, rect, rect, keyPaint);
        return keyBg;
    }

    /**
     * A 30x30 square of the key top color, saved as the candidate bar background.
     */
    private Bitmap createSwatch(DiyConfig.DiyThemeState themeState) {
        Bitmap keyBg = Bitmap.createBitmap(30, 30, Config.ARGB_8888);
        Canvas keyCanvas = new Canvas(keyBg);
        Paint keyPaint = new Paint();
        Rect rect = new Rect(0, 0, 30, 30);
        keyPaint.setAntiAlias(true);
        keyPaint.setColor(themeState.keyTopColor);
        keyPaint.setStyle(Style.FILL);
        keyCanvas.drawRect(rect, keyPaint);
        keyCanvas.drawBitmap(keyBg, rect, rect, keyPaint);
        return keyBg;
    }

    /**
     * Returns a new bitmap the size of source, filled with the given color; the source's pixels
     * are not read.
     */
    private Bitmap fillBitmap(Bitmap source, int color) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap target = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas keyboardCanvas = new Canvas(target);
        Paint keyPaint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        keyPaint.setAntiAlias(true);
        keyPaint.setColor(color);
        keyPaint.setStyle(Style.FILL);
        keyboardCanvas.drawRect(rect, keyPaint);
        keyboardCanvas.drawBitmap(target, rect, rect, keyPaint);
        return target;
    }

    public void applySound(CustomSoundBean soundBean, boolean isInit) {
        CustomSoundLoader.getInstance().load(soundBean, isInit);
    }

    /**
     * Adds a new SurfaceViewProgress to the root layout on each call and starts it. hideProgress
     * removes whichever instance the field holds at that moment.
     */
    private void showProgress() {
        this.progressView = new SurfaceViewProgress(this);
        rootLayout.addView(this.progressView);
        if(this.progressView != null) {
            this.progressView.startProgress();
        }

    }

    /**
     * Removal is delayed by 300 ms on the shared main-thread handler, and the view is stopped
     * after it is taken out of the layout.
     */
    private void hideProgress() {
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(NewDiyThemeActivity.this.progressView != null) {
                    NewDiyThemeActivity.this.rootLayout.removeView(NewDiyThemeActivity.this.progressView);
                    NewDiyThemeActivity.this.progressView.stopProgress();
                }

            }
        }, 300);
    }

    /**
     * Recycles the three bitmaps the activity holds, then unregisters from EventBus and drops
     * pending messages from the local handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if(wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
            wallpaperBitmap.recycle();
            wallpaperBitmap = null;
        }

        System.gc();
        EventBus.getDefault().unregister(this);
        hideProgress();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Same flow as onEvent, for images picked in the pager's pages. A color equal to colorPrimary
     * makes the key color come from the image on a worker thread. Any other color is stored
     * directly, and the key style page is refreshed at once.
     */
    @Override
    public void onBackgroundChanged(Bitmap bitmap, int color) {
        if(bitmap != null) {
            sourceBitmap = bitmap;
            previewBitmap = cropToKeyboard(bitmap);
            BitmapDrawable keyDrawable = new BitmapDrawable(this.getResources(), previewBitmap);
            keyboardView.setBackgroundImage(keyDrawable);
            if(color == this.getResources().getColor(R.color.colorPrimary)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        keyStyleManager.setBackgroundColor(extractColor(previewBitmap));
                        NewDiyThemeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((DiyKeyStyleFragment)pagerAdapter.getFragment(1)).refresh();
                            }
                        });
                    }
                });
                thread.start();
            } else {
                this.keyStyleManager.setBackgroundColor(color);
                ((DiyKeyStyleFragment)this.pagerAdapter.getFragment(1)).refresh();
            }
        }

    }
    /**
     * Text color chosen in the editor. It stays -1 until set and tints the header icon in the
     * saved preview.
     */
    private int textColor = -1;
    /**
     * Stores the color for the saved preview and applies it to the live keyboard.
     */
    @Override
    public void onIndexSelected(int color) {
        this.textColor = color;
        keyboardView.setTextColor(color);
    }

    /**
     * Reapplies DiyConfig's current key style to the preview keys; a null state leaves them
     * unchanged.
     */
    @Override
    public void onReset() {
        DiyConfig.DiyThemeState state = keyStyleManager.getState();
        if(state != null) {
            keyboardView.setKeyBackgroundStyle(state);
        }

    }

    /**
     * Font type 1 uses the bundled Roboto face. Other types load the font file from fontDir and
     * fall back to Roboto if that fails. The bean is kept so the save task can store it with the
     * theme.
     */
    @Override
    public void onFontSelected(CustomFontBean fontBean) {
        customFont = fontBean;
        if(fontBean.fontType == 1) {
            typeface = TypefaceManager.getInstance().loadTypeface("Roboto-Regular.ttf");
        } else {
            try {
                typeface = Typeface.createFromFile(fontBean.fontDir);
            } catch (Exception e) {
                typeface = TypefaceManager.getInstance().loadTypeface("Roboto-Regular.ttf");
            }
        }

        this.keyboardView.setTypeface(typeface);
    }

    @Override
    public void onSoundSelected(CustomSoundBean soundBean) {
        this.selectedSound = soundBean;
    }

    /**
     * Saves the designed theme off the main thread and reports whether ThemeManager2 accepted it.
     */
    private class ThemeSaveTask extends AsyncTask<Void, Void, Boolean> {
        private ThemeSaveTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress view on the main thread before the background work begins.
            NewDiyThemeActivity.this.showProgress();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            long startTime = System.currentTimeMillis();
            // Theme id is c plus the index, such as c3. The directory, resource paths and database
            // rows all use it, so saving again with the same index clears and rewrites that
            // theme's directory.
            String themeId = "c" + NewDiyThemeActivity.this.themeIndex;
            ThemeBean themeBean = new ThemeBean();
            themeBean.themeId = themeId;
            themeBean.themeType = ThemeBean.THEME_WALLPAPER_TYPE;
            themeBean.showName = NewDiyThemeActivity.this.getString(R.string.wallpaper_theme_name) + NewDiyThemeActivity.this.themeIndex;
            themeBean.state = 5;
            String bgPath = ThemeManager2.getInstance().getThemePath(themeId) + "wallpaper_bg.png";
            CustomThemeBean customThemeBean = new CustomThemeBean();
            customThemeBean.themeAlpha = NewDiyThemeActivity.this.themeAlpha;
            customThemeBean.themeBrightness = 0;
            customThemeBean.textColor = NewDiyThemeActivity.this.keyStyleManager.getState().textColor;
            themeBean.themePath = bgPath;
            themeBean.previewUrl = ThemeManager2.getInstance().getResourcePath(themeId) + "bg_keyboard_preview.png";
            customThemeBean.bgPath = bgPath;
            customThemeBean.themeId = themeBean.themeId;
            // Database records are written before any files. If applyTheme rejects the theme, the
            // final else branch deletes both the directory and the theme row.
            DbManager2.getThemeDao().saveThemePair(themeBean, customThemeBean);
            File themeDir = new File(ThemeManager2.getInstance().getThemePath(themeId));
            // An existing directory is deleted and recreated, so no files from an earlier theme
            // with this id remain.
            if(themeDir.exists()) {
                FileUtils3.deleteDirectory(themeDir);
                themeDir.mkdirs();
            } else {
                themeDir.mkdirs();
            }

            // The background JPEG must be written before buildPreviewBitmap runs below, because
            // scaleBitmap recycles sourceBitmap whenever it returns a new bitmap. applyTheme
            // is also called only after this file exists.
            NewDiyThemeActivity.this.saveAsJpeg(NewDiyThemeActivity.this.sourceBitmap, bgPath);
            themeBean.themeDate = startTime;
            // The later writes happen only when applyTheme reports success.
            boolean valid = ThemeManager2.getInstance().applyTheme(themeBean);
            if(valid) {
                Bitmap shareBitmap;
                // Normal key images are written under four file names, and pressed images (from
                // the bottom color) under the matching _p names. Each bitmap is recycled once all
                // its copies are written.
                Bitmap keyBg = NewDiyThemeActivity.this.createKeyBackground(NewDiyThemeActivity.this.keyStyleManager.getState(), true);
                NewDiyThemeActivity.this.saveAsPng(keyBg, NewDiyThemeActivity.this.settingsManager.getResourcePath(themeId) + "button_keyboard_common.png");
                NewDiyThemeActivity.this.saveAsPng(keyBg, NewDiyThemeActivity.this.settingsManager.getResourcePath(themeId) + "button_keyboard_sym.png");
                NewDiyThemeActivity.this.saveAsPng(keyBg, NewDiyThemeActivity.this.settingsManager.getResourcePath(themeId) + "button_keyboard_sym_5.png");
                NewDiyThemeActivity.this.saveAsPng(keyBg, NewDiyThemeActivity.this.settingsManager.getResourcePath(themeId) + "button_keyboard_common_5.png");
                keyBg.recycle();
                keyBg = NewDiyThemeActivity.this.createKeyBackground(NewDiyThemeActivity.this.keyStyleManager.getState(), false);
                NewDiyThemeActivity.this.saveAsPng(keyBg, NewDiyThemeActivity.this.settingsManager.getResourcePath(themeId) + "button_keyboard_common_p.png");
                NewDiyThemeActivity.this.saveAsPng(keyBg, NewDiyThemeActivity.this.settingsManager.getResourcePath(themeId) + "button_keyboard_sym_p.png");
                NewDiyThemeActivity.this.saveAsPng(keyBg, NewDiyThemeActivity.this.settingsManager.getResourcePath(themeId) + "button_keyboard_sym_5_p.png");
                NewDiyThemeActivity.this.saveAsPng(keyBg, NewDiyThemeActivity.this.settingsManager.getResourcePath(themeId) + "button_keyboard_common_5_p.png");
                keyBg.recycle();
                keyBg = NewDiyThemeActivity.this.createSwatch(NewDiyThemeActivity.this.keyStyleManager.getState());
                NewDiyThemeActivity.this.saveAsPng(keyBg, NewDiyThemeActivity.this.settingsManager.getResourcePath(themeId) + "bg_candidate.png");
                keyBg.recycle();

                shareBitmap = null;

                try {
                    // The live keyboard view is captured here and becomes wallpaperBitmap for the
                    // share and preview images; a failure keeps the previous value.
                    wallpaperBitmap = NewDiyThemeActivity.this.captureView(keyboardView);
                } catch (Exception e) {
                    ;
                }

                try {
                    shareBitmap = NewDiyThemeActivity.this.buildShareBitmap();
                    // The share image is written only when external storage is writable. It is
                    // recycled unless buildShareBitmap returned the capture itself, which the
                    // preview still needs.
                    if(Environment.getExternalStorageDirectory().canWrite()) {
                        NewDiyThemeActivity.this.saveAsJpeg(shareBitmap, DiyConfig.previewPath);
                    }

                    if(shareBitmap != NewDiyThemeActivity.this.wallpaperBitmap) {
                        shareBitmap.recycle();
                    }
                } catch (Exception e) {
                    ;
                }

                try {
                    // Any failure while building or writing the preview, including a null result,
                    // is ignored, and the save still counts as successful.
                    Bitmap preview = NewDiyThemeActivity.this.buildPreviewBitmap();
                    NewDiyThemeActivity.this.saveAsJpeg(preview, NewDiyThemeActivity.this.settingsManager.getResourcePath(themeId) + "bg_keyboard_preview.png");
                    preview.recycle();
                } catch (Exception e) {
                    ;
                }

                // A sound entry is always saved for the theme, empty when none was picked; a font
                // is saved only when one was chosen.
                if(NewDiyThemeActivity.this.selectedSound != null) {
                    NewDiyThemeActivity.this.keyStyleManager.saveSound(NewDiyThemeActivity.this.selectedSound, themeId);
                } else {
                    NewDiyThemeActivity.this.keyStyleManager.saveSound(new CustomSoundBean(), themeId);
                }

                if(NewDiyThemeActivity.this.customFont != null) {
                    DiyConfig.getInstance().saveFont(NewDiyThemeActivity.this.customFont, themeId);
                }

                NewDiyThemeActivity.this.keyStyleManager.saveKeyRoundRadius(themeId);
                NewDiyThemeActivity.this.keyStyleManager.saveDisplacementEnabled(themeId);
                // Clearing Glide's disk cache must happen off the main thread, which
                // doInBackground provides; it drops cached images, including any earlier files at
                // these paths.
                Glide.get(NewDiyThemeActivity.this.context).clearDiskCache();
            } else {
                FileUtils3.deleteDirectory(themeDir);
                DbManager2.getThemeDao().deleteThemeById(themeId);
            }

            return Boolean.valueOf(valid);
        }

        /**
         * On success, saved is set before finish so onPause does not reload the creation-time
         * sound, and the local theme list opens with isFromDiy and the theme id. On failure, a
         * toast is shown, isSaving is cleared so the button works again, and message 2 hides the
         * progress view.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result.booleanValue()) {
                NewDiyThemeActivity.this.saved = true;
                String themeId = "c" + NewDiyThemeActivity.this.themeIndex;
                Intent intent = new Intent();
                intent.setClass(NewDiyThemeActivity.this.context, LocalThemeActivity.class);
                intent.putExtra("isFromDiy", true);
                intent.putExtra("diy_theme_id", themeId);
                NewDiyThemeActivity.this.context.startActivity(intent);
                NewDiyThemeActivity.this.finish();
                NewDiyThemeActivity.this.overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
            } else {
                Toast.makeText(HitapApp.getInstance(), HitapApp.getInstance().getString(R.string.wallpaper_loading_error), Toast.LENGTH_SHORT).show();
                NewDiyThemeActivity.this.isSaving = false;
                NewDiyThemeActivity.this.handler.sendEmptyMessage(2);
            }

        }
    }
}
