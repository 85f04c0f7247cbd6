/*
 * Gives the app one entry point to its tables. getInstance returns a singleton whose instance
 * methods forward to six lazily created DAOs, and the static getters hand out those same DAOs.
 * Many instance methods are aliases that call one shared method, so every language save goes
 * through saveLan. getDownloadedLans filters in memory, while the other queries leave selection to
 * a DAO call.
 */
package com.melvalia.inputmethod.db;

import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.theme.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's access to its database ("funny", see DatabaseHelper): one DAO per table, created on
 * first use, and the whole-table operations the screens call through getInstance().
 */
public class DbManager2 {

    private static final DbManager2 INSTANCE = new DbManager2();

    /**
     * The DAOs are static and created on first request. Each getter is static synchronized, so all
     * six share the class lock and no two threads can create two instances of the same DAO.
     */
    private static LanDao lanDao;
    private static ThemeDao themeDao;
    private static TaskDao taskDao;
    private static StickerDao stickerDao;
    private static CustomSoundDao customSoundDao;
    private static CustomFontDao customFontDao;

    private DbManager2() {
    }

    public static DbManager2 getInstance() {
        return INSTANCE;
    }

    public static synchronized LanDao getLanDao() {
        if (lanDao == null) {
            lanDao = new LanDao();
        }
        return lanDao;
    }

    public static synchronized ThemeDao getThemeDao() {
        if (themeDao == null) {
            themeDao = new ThemeDao();
        }
        return themeDao;
    }

    public static synchronized TaskDao getTaskDao() {
        if (taskDao == null) {
            taskDao = new TaskDao();
        }
        return taskDao;
    }

    public static synchronized StickerDao getStickerDao() {
        if (stickerDao == null) {
            stickerDao = new StickerDao();
        }
        return stickerDao;
    }

    public static synchronized CustomSoundDao getCustomSoundDao() {
        if (customSoundDao == null) {
            customSoundDao = new CustomSoundDao();
        }
        return customSoundDao;
    }

    public static synchronized CustomFontDao getCustomFontDao() {
        if (customFontDao == null) {
            customFontDao = new CustomFontDao();
        }
        return customFontDao;
    }

    /** Saves or updates any @Table bean by its id. */
    public void save(Object bean) {
        // Failures are printed and swallowed, so callers cannot tell whether the row was written.
        try {
            DatabaseHelper.getInstance().getDbUtils().saveOrUpdate(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A sticker is matched by its stickerId. */
    public void save(StickerBean sticker) {
        // Overload resolution picks this method over save(Object) only when the argument's static
        // type is StickerBean. A StickerBean passed as Object goes to saveOrUpdate by id instead.
        getStickerDao().saveSticker(sticker);
    }

    /** Drops the pending install tasks, which a new version of the app redoes. */
    public void clearAll() {
        getTaskDao().deleteAll();
    }

    // languages

    /** Saves a language, matched by its abbreviation. */
    public void saveLan(LanBean lan) {
        getLanDao().saveLan(lan);
    }

    /**
     * saveLanBean, updateLan, updateLanBean and updateLanguage behave exactly like saveLan; none
     * of them checks first that the language exists.
     */
    public void saveLanBean(LanBean lan) {
        saveLan(lan);
    }

    public void updateLan(LanBean lan) {
        saveLan(lan);
    }

    public void updateLanBean(LanBean lan) {
        saveLan(lan);
    }

    public void updateLanguage(LanBean lan) {
        saveLan(lan);
    }

    public void deleteLanBean(String abbreviation) {
        getLanDao().deleteLan(abbreviation);
    }

    public LanBean getLanBean(String abbreviation) {
        return getLanDao().findLanByAbbreviation(abbreviation);
    }

    /**
     * Same call as getLanBean, so both names answer identically for any abbreviation.
     */
    public LanBean queryLanByAbbreviation(String abbreviation) {
        return getLanBean(abbreviation);
    }

    public List<LanBean> getAllLans() {
        return getLanDao().getAllLans();
    }

    /**
     * getAllLanBeans and queryLanBeans are aliases of getAllLans.
     */
    public List<LanBean> getAllLanBeans() {
        return getAllLans();
    }

    public List<LanBean> queryLanBeans() {
        return getAllLans();
    }

    /** The languages in use. */
    public List<LanBean> getLanguages() {
        // Used languages are selected by the DAO query, unlike getDownloadedLans, which filters
        // every row in Java.
        return getLanDao().findUsedLans();
    }

    /** The languages whose keyboard is downloaded. */
    public List<LanBean> getDownloadedLans() {
        // Loads all languages and keeps those whose keyboardState equals LanBean.DOWNLOADED. No
        // matches give an empty list, not null.
        List<LanBean> lans = new ArrayList<>();
        for (LanBean lan : getAllLans()) {
            if (lan.keyboardState == LanBean.DOWNLOADED) {
                lans.add(lan);
            }
        }
        return lans;
    }

    // themes

    public List<ThemeBean> getAllThemes() {
        return getThemeDao().findAllThemes();
    }

    /** Downloaded themes of every kind. */
    public List<ThemeBean> getDownloadedThemes() {
        return getThemeDao().findCompletedThemes();
    }

    /** Downloaded themes that are not DIY themes. */
    public List<ThemeBean> getNormalThemes() {
        return getThemeDao().findUsableThemes();
    }

    /** Downloaded DIY themes. */
    public List<ThemeBean> getDiyThemes() {
        return getThemeDao().findCompletedCustomThemes();
    }

    public void deleteTheme(String themeId) {
        getThemeDao().deleteThemeById(themeId);
    }

    /**
     * Same as deleteTheme under another name.
     */
    public void removeThemeRecord(String themeId) {
        deleteTheme(themeId);
    }

    /** The file that keeps the last theme list from the server. */
    public String getThemeCachePath() {
        // Rebuilt on each call from StoragePaths' files directory, giving
        // <filesDir>/theme_list.json. The file itself is neither created nor checked.
        return new File(StoragePaths.getInstance().getFilesDir(), "theme_list.json").getAbsolutePath();
    }

    // stickers, sounds and fonts

    public List<StickerBean> getStickers() {
        return getStickerDao().findCompletedStickers();
    }

    /**
     * Alias of getStickers, so it too returns only completed stickers, not every row.
     */
    public List<StickerBean> getAllStickers() {
        return getStickers();
    }

    public List<CustomSoundBean> getCustomSounds() {
        return getCustomSoundDao().findCompletedSounds();
    }

    public void saveCustomFont(CustomFontBean font) {
        getCustomFontDao().saveFont(font);
    }

    /**
     * Does not overload save with a font type, so save(font) would take the save(Object) path
     * instead of this one.
     */
    public void update(CustomFontBean font) {
        saveCustomFont(font);
    }
}
