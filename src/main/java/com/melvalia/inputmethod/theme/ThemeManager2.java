/*
 * Central manager for keyboard themes, skins and language layouts, holding four helpers for base
 * resources, language layouts, theme packages and DIY data and mostly delegating to them.
 * checkVersionUpgrade runs startup installation on a background task, picking a fresh-install,
 * same-version or upgrade path from the saved version code, and on success refreshes layouts and
 * posts a sticky ReloadEvent. Theme switches go through applyThemeAndNotify, which stores the new
 * theme id, reloads the dependent caches and posts a SwitchThemeEvent. Parsed INI skins are kept
 * in a small cache whose every access is synchronized on the cache object.
 */
package com.melvalia.inputmethod.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melvalia.inputmethod.AppInitializer;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.LanguageConfig2;
import com.melvalia.inputmethod.TaskQueue;
import com.melvalia.inputmethod.crash.CrashHandler;
import com.melvalia.inputmethod.db.CustomSoundDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.diyTheme.DiyConfig;
import com.melvalia.inputmethod.event.ReloadEvent;
import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutSet;
import com.melvalia.inputmethod.keyboard.cache.MemoryTrimCache;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiHistoryManager;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.utils.FileUtils;
import com.melvalia.inputmethod.maintenance.MaintenanceManager;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.melvalia.inputmethod.ui.manager.CandidateColor;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.FileUtils2;
import com.melvalia.inputmethod.util.FileUtils3;
import com.melvalia.inputmethod.util.StorageSpaceUtils;
import bolts.Continuation;
import bolts.Task;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ThemeManager2 {
    private static final String TAG = "i";

    private static volatile ThemeManager2 instance;
    private BaseResourceLoader themeStorage;
    private ThemeLoader themeLoader;
    private DiyDataManager skinCache;
    private LanguageLoader layoutManager;

    String screenResolution;
    String libsDir;
    String dataDir;

    /**
     * Holds up to 20 parsed INI files keyed by path; all reads and writes lock this object.
     */
    private MemoryTrimCache<CharSequence, IniConfig> entryCache = new MemoryTrimCache<CharSequence, IniConfig>(20);

    boolean isTablet;
    private Context context;

    /**
     * The helpers are each handed this manager, so the directories and display facts are assigned
     * before any helper is constructed.
     */
    private ThemeManager2() {
        String workDir = StoragePaths.getInstance().getFilesDir();
        String libsDir = StoragePaths.getInstance().getLibsDir();
        this.context = HitapApp.initConfig();
        this.dataDir = workDir + "/data/";
        this.libsDir = libsDir;
        this.screenResolution = DisplayUtils.getScreenResolution(context);
        this.isTablet = DisplayUtils.isTablet(context);
        this.themeStorage = new BaseResourceLoader(this);
        this.layoutManager = new LanguageLoader(this);
        this.themeLoader = new ThemeLoader(this.context, this);
        this.skinCache = new DiyDataManager(this.context, this);
    }


    /**
     * isForce goes to all three helpers, needResetVersion only to the theme loader; base resources
     * come first, then languages, then themes.
     */
    private void reload(boolean isForce, boolean needResetVersion) {
        this.themeStorage.loadOrCreateTask(isForce);
        this.layoutManager.loadTasks(context, isForce);
        this.themeLoader.loadThemes(this.context, isForce, needResetVersion);
    }

    /**
     * Base resources and languages are installed whatever the check returns; a failed signature
     * check only skips pending themes and reports an error.
     */
    private void verifyAndLoad() {
        this.themeStorage.extractBaseResource(this.context);
        this.layoutManager.installAll(this.context);
        if (ThemeManager2.isSignatureValid()) {
            this.themeLoader.installPendingThemes(this.context);
        } else {
            CrashHandler.getInstance().reportAsync(new Exception("Signature error"), true);
        }
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getLibsDir() {
        return libsDir;
    }

    /**
     * Called only after a successful startup task, once every file has been installed.
     */
    private void resetCaches() {
        this.themeStorage.prepareLayouts();
        this.layoutManager.refreshAllLayouts();
    }

    public void checkVersionUpgrade() {
        // Built first: its VersionUpgradeTask copies the version saved under the old key to the
        // new one, so an install from before the new keys is seen as an upgrade.
        final MaintenanceManager manager = MaintenanceManager.getInstance();
        // -1 is treated as no saved version, i.e. a fresh install.
        final int savedVersion = DefaultProperties.PREF_KEY_CUR_VERSION_CODE.getValue();
        final int currentVersion = AppUtils.getCurrentVersionCode();
        // Both the work and its follow-up run on the background executor, so nothing here blocks
        // the calling thread.
        TaskQueue.getInstance().enqueue(new Continuation() {
            @Override
            public Boolean then(Task task) throws Exception {
                // With too little space the task returns false, so the follow-up neither refreshes
                // caches nor marks the app initialized, and since no version is saved the next
                // call takes the same path again.
                if (!StorageSpaceUtils.checkInternalSpace(33554442L)) {
                    StorageSpaceUtils.setEnabled(false);
                    return false;
                }
                StorageSpaceUtils.setEnabled(true);
                // Three cases: -1 is a fresh install, a current version at or below the saved one
                // resyncs, and anything higher is an upgrade, e.g. saved 95 and current 95 resyncs
                // while saved 90 and current 95 upgrades.
                if (savedVersion == -1 || currentVersion <= savedVersion) {
                    if (savedVersion == -1) {
                        // A fresh install: the built-in languages get their rows before their
                        // archives are unpacked, which drops the row of one that fails.
                        for (LanBean lan : LanguageConfig2.getInstance().getLanBeans()) {
                            DbManager2.getLanDao().saveLan(lan);
                        }
                        // Not forced, but the theme loader is told to reset its version.
                        ThemeManager2.this.reload(false, true);
                        ThemeManager2.this.verifyAndLoad();
                        installCustomSounds(context);
                        // A phone that is silent at install time starts with key sounds off.
                        if (SoundManager.getInstance().isRingerSilent()) {
                            KeyboardProperties.IsSoundOpen.setValueAndApply(false);
                        }
                        ThemeManager2.this.copyFmAssets(ThemeManager2.this.context);
                        ThemeManager2.this.skinCache.unpackDiyData();
                        // Saved last, so if an earlier step throws, the next start repeats the
                        // fresh install.
                        DefaultProperties.PREF_KEY_CUR_VERSION_CODE.setValueAndApply(currentVersion);
                    } else {
                        // This path forces a reload but writes no version code and installs no
                        // sounds or .fm files.
                        int flags = MaintenanceManager.FLAG_SYNC_THEMES | MaintenanceManager.FLAG_CLEANUP;
                        manager.prepare(flags, true);
                        ThemeManager2.this.reload(true, false);
                        ThemeManager2.this.verifyAndLoad();
                        manager.execute(flags);
                    }
                } else {
                    // An upgrade clears the whole database before anything is reinstalled.
                    DbManager2.getInstance().clearAll();
                    int flags;
                    // Example: a saved version of 90 is below 92 and gets theme sync plus upgrade,
                    // while 95 gets cleanup plus upgrade.
                    if (savedVersion < 92) {
                        flags = MaintenanceManager.FLAG_SYNC_THEMES;
                    } else {
                        flags = MaintenanceManager.FLAG_CLEANUP;
                    }
                    flags |= MaintenanceManager.FLAG_UPGRADE;
                    manager.prepare(flags, false);
                    ThemeManager2.this.reload(false, false);
                    ThemeManager2.this.verifyAndLoad();
                    manager.execute(flags);
                    installCustomSounds(ThemeManager2.this.context);
                    ThemeManager2.this.copyFmAssets(ThemeManager2.this.context);
                    ThemeManager2.this.skinCache.unpackDiyData();
                    DefaultProperties.pref_has_new_version.setValueAndNoCommit(false);
                    DefaultProperties.PREF_KEY_CUR_VERSION_CODE.setValueAndApply(currentVersion);
                }
                // Runs on every path that reaches here, fresh, same version or upgrade.
                EmojiHistoryManager.getInstance().getCategories();
                return true;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                // A thrown exception is only reported; like the low-space case, it leaves the app
                // uninitialized.
                if (task.isFaulted()) {
                    Exception error = task.getError();
                    CrashHandler.getInstance().reportAsync(error, true);
                } else {
                    boolean isSuccess = (Boolean) task.getResult();
                    if (isSuccess) {
                        // Layouts are refreshed and the initialized flag set before the sticky
                        // ReloadEvent, so subscribers, including late ones, see a ready state.
                        ThemeManager2.this.resetCaches();
                        SoundManager.getInstance();
                        AppInitializer.getInstance().setInitialized(true);
                        EventBus.getDefault().postSticky(new ReloadEvent());
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Copies every asset with the .fm extension from the asset root into the libs directory.
     */
    private void copyFmAssets(Context context) {
        //重新安装fm
        FileUtils3.copyAssetsByExtension(context, "", ".fm", StoragePaths.getInstance().getLibsDir());
    }

    // Compares characters at fixed positions of the signature digest with the expected ones
    private static boolean isSignatureValid() {
        String signMd5 = AppUtils.getSignatureMd5();
        StringBuilder sb = new StringBuilder();
        String[] str = "2,6,9,16,29".split(",");
        for (String sub : str) {
            Integer integer = Integer.valueOf(sub);
            sb.append(signMd5.substring(integer, integer + 1));
        }
        return "99883".equals(sb.toString());
    }

    /**
     * Each .ha asset named "<id>_<name>.<ext>" is unzipped into files/customsound/<id>/ and gets a
     * database row if none exists, e.g. "12_Piano.ha" gives directory .../customsound/12/ and name
     * "Piano". Names need an "_" and a numeric id, or an unchecked exception escapes the
     * IOException handler. Existing rows are left unchanged, and an IOException stops the
     * remaining files.
     */
    private static void installCustomSounds(Context context) {
        try {
            AssetManager am = context.getAssets();
            for (String fileName : am.list("")) {
                if (fileName.endsWith(".ha")) {
                    String prefix = fileName.substring(0, fileName.indexOf("_"));
                    String extractedPath = context.getFilesDir().getAbsolutePath() + "/customsound/" + prefix + "/";
                    if (FileUtils2.unzip(am.open(fileName), extractedPath)) {
                        CustomSoundDao dao = DbManager2.getCustomSoundDao();
                        CustomSoundBean bean = dao.findByAudioId(Integer.valueOf(prefix));
                        if (bean == null) {
                            bean = new CustomSoundBean();
                            bean.audioId = Integer.valueOf(prefix);
                            bean.state = 5;
                            bean.soundType = 2;
                            bean.showName = fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf("."));
                            bean.soundDir = extractedPath;
                            bean.configPath = extractedPath + "voices_config.ini";
                            dao.saveSound(bean);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the single instance; the volatile field and second null check keep two
     * threads from each building one.
     */
    public static ThemeManager2 getInstance() {
        if (instance == null) {
            synchronized (ThemeManager2.class) {
                if (instance == null) {
                    instance = new ThemeManager2();
                }
            }
        }
        return instance;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the manager, so the
     * first getInstance call must come from a thread that has one, and font and DIY updates run
     * there later.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String themeId = (String) msg.obj;
                TypefaceManager.getInstance().applyFont(themeId);
                // Ids starting with "c" mark DIY themes, the same test cacheCustomTheme uses.
                DiyConfig.getInstance().saveThemeIsDiy(themeId.startsWith("c"));
            }
        }
    };

    public String getSkinRoot() {
        return this.skinCache.getDiyDataDir();
    }

    public IniConfig getCurrentSkin() {
        return this.skinCache.getQwertyConfig();
    }

    /**
     * Example: themeId "t1" gives <themeDir>t1/, while an empty id or "-1000" gives the base
     * directory.
     */
    public String getThemePath(String themeId) {
        if (TextUtils.isEmpty(themeId) || "-1000".equals(themeId)) {
            return this.themeStorage.getBaseDir();
        }
        return this.themeLoader.getThemeDir() + themeId + File.separator;
    }

    public String getBaseDir() {
        return this.themeStorage.getResDir();
    }

    public String getThemeRootDir() {
        return this.themeLoader.getCurrentThemeDir();
    }

    /**
     * Same rule as getThemePath with "res/" appended, so "t1" gives <themeDir>t1/res/.
     */
    public String getResourcePath(String themeId) {
        if (TextUtils.isEmpty(themeId) || "-1000".equals(themeId)) {
            return getBaseDir();
        }
        return this.themeLoader.getThemeDir() + themeId + File.separator + "res/";
    }

    public int getThemeType() {
        return this.themeLoader.getThemeType();
    }

    public String getDefaultThemePath() {
        return this.themeStorage.getBaseDir();
    }

    public String getLayoutDir() {
        return this.layoutManager.getLanDir();
    }

    public String getLanguagePrefix() {
        return KeyboardProperties.CurLanguage.getValue() + "_";
    }

    public String getCacheDir() {
        return this.themeStorage.getLayoutDir();
    }

    /**
     * For language "en_US" this gives <layoutDir>en_US/layout/.
     */
    public String getLayoutPath() {
        String language = KeyboardProperties.CurLanguage.getValue();
        return this.getLayoutDir() + language + File.separator + "layout/";
    }

    /**
     * The preference is written only on change, but layouts are reindexed on every call.
     */
    public void setLanguage(String language) {
        if (!TextUtils.equals(language, KeyboardProperties.CurLanguage.getValue())) {
            KeyboardProperties.CurLanguage.setValueAndApply(language);
        }
        this.notifyLanguageChanged(language);
    }

    public void notifyLanguageChanged(String language) {
        this.layoutManager.indexLayouts(language);
    }

    public boolean installTheme(String themeValue) {
        return this.installThemeWithFlag(themeValue, false);
    }

    public boolean installThemeFrom(String themeValue, String classInfo) {
        return this.applyThemeAndNotify(themeValue, false, classInfo);
    }

    public boolean installThemeWithFlag(String themeValue, boolean ignoreCache) {
        return this.applyThemeAndNotify(themeValue, ignoreCache, null);
    }

    /**
     * Returns false only for an empty id and true otherwise. The id is stored before
     * AnimationLoader reloads because loadAnimationViews reads ThemeId to find its jar. Font and
     * DIY flag are applied later through the handler rather than in this call. A partial wake lock
     * keeps the CPU awake while these steps run.
     */
    public boolean applyThemeAndNotify(String themeValue, boolean ignoreCache, String classInfo) {
        if (TextUtils.isEmpty(themeValue)) return false;
        PowerManager manager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "InstallThemeService");
        wakeLock.acquire();
        this.cacheCustomTheme(themeValue);
        SoundManager.getInstance().applyTheme(themeValue);
        Message message = new Message();
        message.obj = themeValue;
        message.what = 0;
        this.handler.sendMessage(message);
        KeyboardProperties.ThemeId.setValueAndApply(themeValue);
        CandidateColor.getInstance().loadColor();
        ThemeColorCache.getInstance().load();
        AnimationLoader.getInstance().loadAnimationViews();
        KeyboardLayoutSet.onKeyboardThemeChanged();
        SwitchThemeEvent event = new SwitchThemeEvent();
        event.success = true;
        event.themeId = themeValue;
        event.fromClass = classInfo;
        EventBus.getDefault().postSticky(event);
        wakeLock.release();
        return true;
    }

    public boolean isThemeTypeTwo() {
        return this.getThemeType() == 2;
    }

    public boolean isThemeTypeThree() {
        return this.getThemeType() == 3;
    }

    /**
     * Only ids starting with "c" are passed to ThemeManager.
     */
    private void cacheCustomTheme(String themeValue) {
        if (themeValue != null && themeValue.startsWith("c")) {
            ThemeManager.getInstance().loadTheme(themeValue);
        }
    }

    public boolean installLanguageFromFile(String source, String abbr) {
        return this.layoutManager.installFromFile(source, abbr);
    }

    public void removeLanguage(String layoutKey) {
        this.layoutManager.removeLanguage(layoutKey);
    }

    /**
     * Paths already starting with "land/" or "port/" are returned as they are; otherwise the
     * current orientation picks the prefix, e.g. "skin.ini" in landscape becomes "land/skin.ini".
     */
    public static final CharSequence getOrientedPath(String path) {
        if (path.startsWith("land/") || path.startsWith("port/")) return path;
        boolean isLandscape = HitapApp.initConfig().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return (isLandscape ? "land/" : "port/") + path;
    }

    /**
     * Keeps the first five characters and a tail whose length depends on the second-to-last "_"
     * part, e.g. "en_US_digit_qwerty.ini" gives "en_US" + "digit_qwerty.ini", and
     * "en_US_qwerty.ini" falls to the ten-character tail, giving "en_USqwerty.ini". The name needs
     * at least two "_"-separated parts and enough length for the tail, or an index exception is
     * thrown.
     */
    public static String getThemeKey(String displayName) {
        String[] nameParts = displayName.split("_");
        String partType = nameParts[nameParts.length - 2];
        if ("digit".equals(partType)) {
            return displayName.substring(0, 5) + displayName.substring(displayName.length() - 16, displayName.length());
        }
        if ("number".equals(partType)) {
            return displayName.substring(0, 5) + displayName.substring(displayName.length() - 17, displayName.length());
        }
        if ("symbol".equals(partType)) {
            return displayName.substring(0, 5) + displayName.substring(displayName.length() - 17, displayName.length());
        }
        if ("handwriting".equals(partType)) {
            return displayName.substring(0, 5) + displayName.substring(displayName.length() - 22, displayName.length());
        }
        return displayName.substring(0, 5) + displayName.substring(displayName.length() - 10, displayName.length());
    }

    /**
     * Example: ("en_US", 3) gives "en_US_qwerty_123.ini"; any unlisted type gives the plain qwerty
     * file; type 4 uses the user's selected layout.
     */
    public String getLayoutFileName(String langCode, int layoutType) {
        String fileName;
        switch (layoutType) {
            case 0:
                fileName = "digit_qwerty.ini";
                break;
            case 1:
                fileName = "symbol_qwerty.ini";
                break;
            case 2:
                fileName = "number_qwerty.ini";
                break;
            case 3:
                fileName = "qwerty_123.ini";
                break;
            case 10:
                fileName = "handwriting.ini";
                break;
            case 11:
                fileName = "handwriting_qwerty.ini";
                break;
            case 4:
                return getSelectedLayoutName(langCode);
            default:
                fileName = "qwerty.ini";
        }
        return langCode + "_" + fileName;
    }

    /**
     * The default is used only when no map or an empty one exists; otherwise the map entry for the
     * saved index is returned, which is null if that index is absent.
     */
    private String getSelectedLayoutName(String langCode) {
        String defaultName = langCode + "_" + "qwerty.ini";
        SparseArray<String> map = this.getLayoutMap(langCode);
        if (map != null && map.size() > 0) {
            Integer langIndex = (Integer) KeyboardProperties.selected_keyboard.formatKey(langCode).getValue();
            return map.get(langIndex);
        }
        return defaultName;
    }

    public SparseArray<String> getLayoutMap(final String layoutKey) {
        return this.layoutManager.getLayoutMap(layoutKey);
    }

    public boolean hasLayoutEntry(String layoutKey) {
        return this.layoutManager.hasLayouts(layoutKey);
    }

    public int getSelectedKeyboard(String layoutKey) {
        return (Integer) KeyboardProperties.selected_keyboard.formatKey(layoutKey).getValue();
    }

    public void setSelectedKeyboard(String layoutKey, int layoutIndex) {
        KeyboardProperties.selected_keyboard.formatKey(layoutKey).setValueAndApply(layoutIndex);
    }

    /**
     * True only when the current language is hi_IN and its selected keyboard index is 2.
     */
    public boolean isHindiSelected() {
        boolean isHindi = "hi_IN".equals(KeyboardProperties.CurLanguage.getValue());
        if (!isHindi) return false;
        return this.getSelectedKeyboard("hi_IN") == 2;
    }

    public static boolean isLayoutEnabled(String language) {
        return LanguageLoader.isAvailable(language);
    }

    public static boolean hasLexicon(String language) {
        return LanguageLoader.isLanguageInstalled(language);
    }

    public static boolean isSpecialLayoutEnabled() {
        return LanguageLoader.isCurrentLanguageInstalled();
    }

    public static boolean isLayoutSupported(String language) {
        return LanguageLoader.isNativeLibInstalled(language);
    }

    public boolean applyTheme(ThemeBean theme) {
        return themeLoader.applyTheme(theme);
    }

    /**
     * The evicted paths are built the same way the loaders build them, so cached INI data of the
     * deleted theme is not served again.
     */
    public void deleteTheme(String themeValue) {
        themeLoader.deleteTheme(themeValue);
        this.evictSkin(getThemePath(themeValue) + "phoneTheme.ini");
        this.evictSkin(getResourcePath(themeValue) + "phoneSkin.ini");
    }

    public boolean importTheme(ThemeBean bean, String mobiPath) {
        return this.themeLoader.importMobi(bean, mobiPath);
    }

    /**
     * Returns null for the default "-1000" theme, for "c" custom themes, and when the theme has no
     * phoneSkin.ini.
     */
    @Nullable
    public IniConfig getCurrentThemeSkin() {
        String themeValue = KeyboardProperties.ThemeId.getValue();
        if (!"-1000".equals(themeValue) && !themeValue.startsWith("c")) {
            String extPath = this.getResourcePath(themeValue) + "phoneSkin.ini";
            return loadSkinFromPath(extPath);
        }
        return null;
    }

    /**
     * Example: language "en_US" reads <layoutDir>en_US/layout/en_US_template.ini.
     */
    public IniConfig getTemplateSkin() {
        final String path = ThemeManager2.getInstance().getLayoutPath() + ThemeManager2.getInstance().getLanguagePrefix() + "template.ini";
        return ThemeManager2.getInstance().loadSkinFromPath(path);
    }

    /**
     * The base-resource lookup is tried first; the language layouts are consulted only when it
     * yields null.
     */
    public IniConfig loadSkin(CharSequence path) {
        CharSequence realPath = this.themeStorage.getLayoutPath(path);
        realPath = (realPath == null) ? this.layoutManager.getLayoutPath(path) : realPath;
        return this.loadSkinFromPath(realPath);
    }

    public void evictSkin(String cfgPath) {
        synchronized (this.entryCache) {
            this.entryCache.remove(cfgPath);
        }
    }

    /**
     * The file's existence is checked even on a cache hit, so a deleted file returns null while
     * its stale entry stays cached. Hits are put back as well. Keys match by CharSequence
     * equality, so callers should pass the same type of path string that evictSkin receives.
     */
    public IniConfig loadSkinFromPath(CharSequence realSkinPath) {
        synchronized (this.entryCache) {
            if (TextUtils.isEmpty(realSkinPath)) return null;
            boolean fileExists = FileUtils.fileExists(new File(realSkinPath.toString()));
            if (!fileExists) return null;
            IniConfig entry = this.entryCache.get(realSkinPath);
            if (entry == null) {
                entry = IniConfig.KeyboardConfigParser.parse(realSkinPath.toString());
            }
            this.entryCache.put(realSkinPath, entry);
            return entry;
        }
    }

    /**
     * Passes the memory-trim level straight to the cache, which decides how much to drop.
     */
    public void evictSkinAt(int level) {
        synchronized (this.entryCache) {
            this.entryCache.trimMemory(level);
        }
    }

    public void clearSkinCache() {
        synchronized (this.entryCache) {
            this.entryCache.clear();
        }
    }

    public static String getShortLayoutKey(String longKey) {
        return LanguageLoader.getSysDirName(longKey);
    }

    public static String getLayoutFileKey(String layoutName, String langFileName) {
        return LanguageLoader.getSysFileName(layoutName, langFileName);
    }

    /**
     * The destination is deleted before the rename, so if renaming fails the old file is already
     * gone.
     */
    public void replaceFile(String srcPath, String dstPath) {
        File dst = new File(dstPath);
        if (dst.exists()) {
            dst.delete();
        }
        FileUtils3.renameFile(srcPath, dstPath);
    }
}
