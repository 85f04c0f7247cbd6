/*
 * Static helpers that turn server JSON into beans and lists for languages, upgrades, themes and
 * banners, custom sounds and fonts, stickers, notifications, "has new" flags and two kinds of
 * search results. Most list parsers read a "code" field and a "data" array, and the public methods
 * catch parse errors themselves, so callers get a partly filled or empty result instead of an
 * exception. The per-item parsers that declare JSONException let the calling loop skip one bad
 * item. Language parsing also queries the local database, so preloaded hidden languages keep their
 * locally stored file versions.
 */
package com.melvalia.inputmethod.settings.data;

import android.support.annotation.NonNull;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.function.search.app.AppSearchResult;
import com.melvalia.inputmethod.keyboard.function.search.multiple.SearchResponse;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.LanResult;
import com.melvalia.inputmethod.settings.ui.bean.NotificationBean;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBanner;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeResult;
import com.melvalia.inputmethod.settings.ui.bean.UpgradeResult;
import com.melvalia.inputmethod.util.JsonUtil;
import com.melvalia.inputmethod.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    private static final String LOG_TAG = "d";

    /**
     * Reads code, message and the language list in that order; the first missing field stops
     * parsing there, so a response without "data" yields a result with code and message set and
     * lanList not assigned here. The code is copied but never checked.
     */
    public static LanResult parseLanResult(JSONObject object) {
        LanResult lanResult = new LanResult();
        try {
            int code = object.getInt("code");
            String message = object.getString("message");
            lanResult.code = code;
            lanResult.message = message;
            JSONArray array = object.getJSONArray("data");
            List<LanBean> lanList = new ArrayList<LanBean>();
            for (int i = 0; i < array.length(); i++) {
                // parseLanBean catches its own errors, so each element yields a bean; only an
                // element that is not an object throws, which skips the assignment below and drops
                // the whole list.
                lanList.add(i, parseLanBean(array.getJSONObject(i)));
            }
            lanResult.lanList = lanList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lanResult;
    }

    /**
     * Builds one language entry, passing empty strings for names, null for file URLs and -1 for
     * versions as the fallback argument to JsonUtil. It runs one database query per parsed item.
     */
    public static LanBean parseLanBean(JSONObject object) {
        LogUtils.log(LOG_TAG, object.toString());
        LanBean lanBean = new LanBean();
        try {
            // A missing or non-integer langId leaves lanId unset; the error is ignored so the
            // remaining fields are still read.
            lanBean.lanId = String.valueOf(object.getInt("langId"));
        } catch (JSONException e) {
        }

        lanBean.showName = JsonUtil.getString(object, "showName", "");
        lanBean.abbreviation = JsonUtil.getString(object, "abbreviation", "");
        lanBean.wordlibFileUrl = JsonUtil.getString(object, "wordlibFileUrl", null);
        lanBean.x86WordlibFileUrl = JsonUtil.getString(object, "x86WordlibFileUrl", null);
        // Server versions go into the new* and *NewVersion fields, kept apart from the wordlib,
        // keyboard and facemap version fields copied from the local entry below.
        lanBean.newWordLibVersion = JsonUtil.getInt(object, "wordlibFileVersion", -1);
        lanBean.wordlibClientMinVersion = JsonUtil.getInt(object, "wordlibClientMinVersion", -1);
        lanBean.keyboardFileUrl = JsonUtil.getString(object, "keyboardFileUrl", null);
        lanBean.keyboardFileNewVersion = JsonUtil.getInt(object, "keyboardFileVersion", -1);
        lanBean.keyboardClientMinVersion = JsonUtil.getInt(object, "keyboardClientMinVersion", -1);
        lanBean.facemapFileUrl = JsonUtil.getString(object, "facemapFileUrl", null);
        lanBean.facemapNewVersion = JsonUtil.getInt(object, "facemapFileVersion", -1);
        lanBean.facemapClientMinVersion = JsonUtil.getInt(object, "facemapClientMinVersion", -1);

        // The lookup uses the abbreviation, which is empty if the server omitted it. Only when the
        // stored entry has source SOURCE_PRELOAD_NOT_SHOW are its three file versions copied, so
        // the bean carries both the local and the server version of each file.
        LanBean localBean = DbManager2.getInstance().queryLanByAbbreviation(lanBean.abbreviation);
        if (localBean != null && localBean.source == LanBean.SOURCE_PRELOAD_NOT_SHOW) {
            lanBean.wordlibFileVersion = localBean.wordlibFileVersion;
            lanBean.keyboardFileVersion = localBean.keyboardFileVersion;
            lanBean.facemapFileVersion = localBean.facemapFileVersion;
        }
        return lanBean;
    }

    /**
     * Returns null only when the response has no "data" key at all; otherwise a result is
     * returned, with version details filled only when data holds an object.
     */
    public static UpgradeResult parseUpgradeResult(JSONObject object) {
        JSONObject data;
        if (!object.has("data")) {
            return null;
        }
        UpgradeResult result = new UpgradeResult();
        try {
            data = null;
            result.code = object.getInt("code");
            result.message = object.getString("message");
            // getString on a JSON null gives the text "null", which is how an explicit null data
            // value is recognised. A data value that is not an object, such as a number, makes
            // getJSONObject throw, leaving only code and message set.
            String rawData = object.getString("data");
            if (rawData != null && !rawData.equals("null")) {
                data = object.getJSONObject("data");
            }
            // The fields are copied in order, and a missing one stops the copy there: earlier
            // fields stay set and the exception is only printed.
            if (data != null) {
                result.versionCode = data.getInt("versionCode");
                result.versionName = data.getString("versionName");
                result.description = data.getString("description");
                result.md5 = data.getString("md5");
                result.fileByte = data.getLong("fileByte");
                result.fileDownloadUrl = data.getString("fileDownloadUrl");
                result.status = data.getInt("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each part is read in its own try block, so one missing piece does not discard the rest. Only
     * a missing or non-integer code ends parsing early, with code set to -1 and both lists left
     * unset.
     */
    public static ThemeResult parseThemeResult(JSONObject object) {
        ThemeResult result = new ThemeResult();
        try {
            result.code = object.getInt("code");
        } catch (JSONException e) {
            result.code = -1;
            return result;
        }

        try {
            result.message = object.getString("message");
        } catch (JSONException e) {
        }

        JSONArray array = null;
        try {
            array = object.getJSONArray("data");
        } catch (JSONException e) {
        }

        List<ThemeBean> themeBeanList = new ArrayList<ThemeBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // An item missing any required field is skipped and the loop goes on, so the
                    // theme list can be shorter than the array.
                    themeBeanList.add(parseThemeBean(array.getJSONObject(i)));
                } catch (JSONException e) {
                }
            }
        }
        result.themeList = themeBeanList;

        JSONArray themeBanners = null;
        try {
            // A missing extraData object or themeBanner array leaves the banner list empty rather
            // than failing the whole result.
            themeBanners = object.getJSONObject("extraData").getJSONArray("themeBanner");
        } catch (JSONException e) {
        }

        List<ThemeBanner> themeBannerList = new ArrayList<ThemeBanner>();
        if (themeBanners != null) {
            // At most the first five banners are read: eight in the array give a capacity of 5,
            // three give 3. A bad banner among them is skipped and not replaced by a later one, so
            // four good banners out of the first five give a list of four.
            int capacity = themeBanners.length() > 5 ? 5 : themeBanners.length();
            for (int i = 0; i < capacity; i++) {
                try {
                    themeBannerList.add(parseThemeBanner(themeBanners.getJSONObject(i)));
                } catch (JSONException e) {
                }
            }
        }
        result.bannerList = themeBannerList;
        return result;
    }

    /**
     * Every field is required, and the first missing one throws to the caller, which drops the
     * whole theme. packageName is read from the googlePlayUrl field, and themeType is always the
     * skin type.
     */
    public static ThemeBean parseThemeBean(JSONObject object) throws JSONException {
        ThemeBean bean = new ThemeBean();
        bean.previewUrl = object.getString("previewUrl");
        bean.themeId = String.valueOf(object.getInt("id"));
        bean.showName = object.getString("showName");
        bean.logoUrl = object.getString("logoUrl");
        bean.packageDownloadUrl = object.getString("packageDownloadUrl");
        bean.packageByte = object.getString("packageByte");
        bean.packageName = object.getString("googlePlayUrl");
        bean.themeType = ThemeBean.THEME_SKIN_TYPE;
        bean.tags = object.getString("tags");
        String author = object.getString("author");
        // A JSON null author or description reads as the text "null", which is turned into an
        // empty string; other fields keep a literal "null".
        bean.author = "null".equals(author) ? "" : author;
        String desc = object.getString("description");
        bean.description = "null".equals(desc) ? "" : desc;
        return bean;
    }

    /**
     * All seven fields are required, and showAd and goUrlType must read as a boolean and an
     * integer; any failure throws to parseThemeResult, which drops the banner.
     */
    public static ThemeBanner parseThemeBanner(JSONObject object) throws JSONException {
        ThemeBanner banner = new ThemeBanner();
        banner.themeBannerId = String.valueOf(object.getInt("themeBannerId"));
        banner.previewUrl = object.getString("previewUrl");
        banner.preBoradUrl = object.getString("preBoradUrl");
        banner.goUrl = object.getString("goUrl");
        banner.descUrl = object.getString("descUrl");
        banner.showAd = object.getBoolean("showAd");
        banner.goUrlType = object.getInt("goUrlType");
        return banner;
    }

    @NonNull
    public static List<CustomSoundBean> parseCustomSoundList(JSONObject object) {
        List<CustomSoundBean> sounds = new ArrayList<CustomSoundBean>();
        try {
            int code = object.getInt("code");
            if (code == 0) {
                JSONArray soundArray = object.getJSONArray("data");
                for (int i = 0; i < soundArray.length(); i++) {
                    // parseCustomSound never throws, so an item with missing fields is still
                    // added, partly filled.
                    CustomSoundBean sound = parseCustomSound(soundArray.getJSONObject(i));
                    sounds.add(sound);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sounds;
    }

    /**
     * Items are read inline and all three fields are required. The first bad item ends parsing,
     * and the list keeps only the items before it: an error at index 2 returns two beans.
     */
    public static List<HasNewBean> parseHasNewList(JSONObject object) {
        List<HasNewBean> result = new ArrayList<>();
        try {
            int code = object.getInt("code");
            if (code == 0) {
                JSONArray array = object.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    HasNewBean bean = new HasNewBean();
                    bean.name = item.getString("name");
                    bean.date = item.getLong("date");
                    bean.hasNew = item.getBoolean("hasNew");
                    result.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fields are set in order until the first missing one. previewUrl comes from previewNewUrl and
     * downloadUrl from fileUrl. soundType and state are set last, so a failure on any earlier
     * field leaves them unset.
     */
    private static CustomSoundBean parseCustomSound(JSONObject object) {
        CustomSoundBean sound = new CustomSoundBean();
        try {
            sound.audioId = object.getInt("audioId");
            sound.showName = object.getString("showName");
            sound.previewUrl = object.getString("previewNewUrl");
            sound.downloadUrl = object.getString("fileUrl");
            sound.soundType = CustomSoundBean.DOWNLOAD_TYPE;
            sound.state = CustomSoundBean.NONE;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sound;
    }

    /**
     * Same flow as the sound list: empty unless code is 0, and a non-object element ends the loop,
     * keeping the fonts read so far.
     */
    public static List<CustomFontBean> parseCustomFontList(JSONObject object) {
        List<CustomFontBean> fonts = new ArrayList<CustomFontBean>();
        try {
            int code = object.getInt("code");
            if (code == 0) {
                JSONArray fontArray = object.getJSONArray("data");
                for (int i = 0; i < fontArray.length(); i++) {
                    CustomFontBean font = parseCustomFont(fontArray.getJSONObject(i));
                    fonts.add(font);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fonts;
    }

    /**
     * As with sounds, downloadUrl comes from fileUrl, and fontType and state are set only when all
     * five fields were read.
     */
    private static CustomFontBean parseCustomFont(JSONObject object) {
        CustomFontBean font = new CustomFontBean();
        try {
            font.fontId = object.getInt("fontId");
            font.showName = object.getString("showName");
            font.previewUrl = object.getString("previewUrl");
            font.logoUrl = object.getString("logoUrl");
            font.downloadUrl = object.getString("fileUrl");
            font.fontType = CustomFontBean.DOWNLOAD_TYPE;
            font.state = CustomFontBean.NONE;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return font;
    }

    /**
     * Does not check code. It catches Exception rather than JSONException because casting an array
     * element to JSONObject can throw ClassCastException. Either failure ends the loop, and the
     * notifications read so far are returned.
     */
    public static ArrayList<NotificationBean> parseNotificationList(JSONObject data) {
        ArrayList<NotificationBean> notifications = new ArrayList<NotificationBean>();
        try {
            JSONArray array = data.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                NotificationBean notification = new NotificationBean();
                // All six fields are required strings; a missing one ends the loop before this
                // notification is added.
                JSONObject item = (JSONObject) array.get(i);
                notification.code = item.getString("code");
                notification.content = item.getString("content");
                notification.resource = item.getString("resource");
                notification.showPicUrl = item.getString("showPicUrl");
                notification.title = item.getString("title");
                notification.updateTime = item.getString("updateTime");
                notifications.add(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * Same flow as the sound and font lists: empty unless code is 0, with earlier stickers kept
     * when a later element is not an object.
     */
    public static List<StickerBean> parseStickerList(JSONObject object) {
        List<StickerBean> stickers = new ArrayList<StickerBean>();
        try {
            int code = object.getInt("code");
            if (code == 0) {
                JSONArray stickerArray = object.getJSONArray("data");
                for (int i = 0; i < stickerArray.length(); i++) {
                    StickerBean sticker = parseSticker(stickerArray.getJSONObject(i));
                    stickers.add(sticker);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stickers;
    }

    /**
     * state is set only when all five fields were read; a missing field leaves the rest of the
     * sticker unset but it is still added.
     */
    private static StickerBean parseSticker(JSONObject object) {
        StickerBean sticker = new StickerBean();
        try {
            sticker.stickerId = object.getInt("stickerId");
            sticker.showName = object.getString("showName");
            sticker.previewUrl = object.getString("previewUrl");
            sticker.downloadUrl = object.getString("fileUrl");
            sticker.logoUrl = object.getString("logoUrl");
            sticker.state = StickerBean.NONE;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sticker;
    }

    /**
     * The first entry of queries.request gives the query text and count, and an items array gives
     * the results. The two parts sit in separate try blocks, so a missing header still lets items
     * be read, and a missing items array leaves items unset while query and total stay filled.
     */
    public static SearchResponse parseMultipleSearchResult(JSONObject object) {
        SearchResponse searchResponse = new SearchResponse();
        try {
            JSONObject queries = object.getJSONObject("queries");
            JSONObject request = queries.getJSONArray("request").getJSONObject(0);
            searchResponse.query = request.getString("searchTerms");
            searchResponse.total = request.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            List<SearchResponse.SearchItem> items = new ArrayList<SearchResponse.SearchItem>();
            JSONArray array = object.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                try {
                    // An item lacking a thumbnail or any text field throws and is skipped on its
                    // own, so the list can be shorter than the array.
                    items.add(parseMultipleSearchItem(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            searchResponse.items = items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searchResponse;
    }

    /**
     * The image is the src of the first cse_thumbnail entry under pagemap; an item without one
     * throws and is dropped by the caller.
     */
    private static SearchResponse.SearchItem parseMultipleSearchItem(JSONObject object) throws JSONException {
        SearchResponse.SearchItem item = new SearchResponse.SearchItem();
        item.title = object.getString("title");
        item.source = extractSiteName(object.getString("displayLink"));
        item.link = object.getString("link");
        item.description = object.getString("snippet");
        JSONArray thumbnails = object.getJSONObject("pagemap").getJSONArray("cse_thumbnail");
        item.imageUrl = thumbnails.getJSONObject(0).getString("src");
        return item;
    }

    /**
     * A few known hosts map to fixed names. Otherwise the host is split on dots and the second
     * label is taken when there are three or more, else the first: "news.example.com" and
     * "example.com" both give "example", and "a.b.example.com" gives "b".
     */
    private static String extractSiteName(String displayLink) {
        if (displayLink.contains("play.google.com")) {
            return "Google Play";
        }
        if (displayLink.contains(".wikipedia.org")) {
            return "Wikipedia";
        }
        if (displayLink.contains("www.youtube.com")) {
            return "Youtube";
        }
        if (displayLink.contains("baike.baidu.com")) {
            return "Baidu Baike";
        }
        String[] parts = displayLink.split("\\.");
        return parts.length > 2 ? parts[1] : parts[0];
    }

    /**
     * Same two-part layout and error handling as parseMultipleSearchResult, but each item is read
     * as an app entry.
     */
    public static AppSearchResult parseAppSearchResult(JSONObject object) {
        AppSearchResult searchResponse = new AppSearchResult();
        try {
            JSONObject queries = object.getJSONObject("queries");
            JSONObject request = queries.getJSONArray("request").getJSONObject(0);
            searchResponse.query = request.getString("searchTerms");
            searchResponse.total = request.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            List<AppSearchResult.AppItem> items = new ArrayList<AppSearchResult.AppItem>();
            JSONArray array = object.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                try {
                    items.add(parseAppSearchItem(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            searchResponse.items = items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searchResponse;
    }

    private static AppSearchResult.AppItem parseAppSearchItem(JSONObject object) throws JSONException {
        AppSearchResult.AppItem item = new AppSearchResult.AppItem();
        item.source = extractSiteName(object.getString("displayLink"));
        JSONObject pagemap = object.getJSONObject("pagemap");
        // Only the first mobileapplication entry is used. name, url, category and image are
        // required, while numdownloads is optional and leaves downloads unset when absent.
        JSONObject app = pagemap.getJSONArray("mobileapplication").getJSONObject(0);
        item.name = app.getString("name");
        item.url = app.getString("url");
        item.description = object.getString("snippet");
        if (app.has("numdownloads")) {
            item.downloads = parseDownloadCount(app.getString("numdownloads"));
        }
        item.category = app.getString("applicationcategory");
        item.image = app.getString("image");
        return item;
    }

    /**
     * Without a dash the whole value is used, trimmed and stripped of commas, so "10,000+" gives
     * "10000+"; "1,000 - 5,000" gives "5000".
     */
    private static String parseDownloadCount(String numDownloads) {
        // For a range like "1,000 - 5,000" the upper bound is taken, without commas
        String[] parts = numDownloads.split("-");
        return parts.length > 1 ? parts[1].trim().replaceAll(",", "") : parts[0].trim().replaceAll(",", "");
    }
}
