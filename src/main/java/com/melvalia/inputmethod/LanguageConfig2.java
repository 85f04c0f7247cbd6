/*
 * Reads the bundled language config XML once, when the double-checked singleton is first created.
 * It keeps the default settings (maximum active languages and default keyboard) and a list of
 * enabled languages. Each enabled Lan tag becomes a LanBean whose keyboard and lexicon states come
 * from its attributes and the device CPU type. The list is filled only in the constructor, and
 * readers get a copy of it or search it by abbreviation. Parse errors are printed and keep
 * whatever was read before the error.
 */
package com.melvalia.inputmethod;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanguageConfig2 {
    private static LanguageConfig2 instance;

    public static LanguageConfig2 getInstance() {
        if (instance == null) {
            synchronized (LanguageConfig2.class) {
                if (instance == null) {
                    instance = new LanguageConfig2();
                }
            }
        }
        return instance;
    }

    /**
     * Stays 0 if the config has no Default tag, and becomes 5 if that tag lacks a parseable
     * maxactivate.
     */
    private int maxActivate;
    private String defaultKeyboard;
    private final List<LanBean> lanBeans = new ArrayList<>();

    private LanguageConfig2() {
        loadConfig();
    }

    private void loadConfig() {
        Resources resources = HitapApp.initConfig().getResources();
        XmlResourceParser parser = resources.getXml(R.xml.config);
        // A null parser leaves the list empty, maxActivate at 0 and defaultKeyboard null.
        if (parser == null) {
            return;
        }
        try {
            lanBeans.clear();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("Default".equals(tagName)) {
                            maxActivate = getIntAttribute(parser, "maxactivate", 5);
                            defaultKeyboard = parser.getAttributeValue(null, "defaultkeyboard");
                        } else if ("Lan".equals(tagName)) {
                            boolean enable = getBooleanAttribute(parser, "enable", false);
                            // The enable attribute defaults to false, so a Lan tag without it is
                            // dropped. The break leaves only the switch, and parsing goes on with
                            // the next event.
                            if (!enable) {
                                break;
                            }

                            LanBean lanBean = new LanBean();
                            lanBean.showName = parser.getAttributeValue(null, "name");
                            lanBean.abbreviation = parser.getAttributeValue(null, "abbreviation");
                            lanBean.isUsed = getBooleanAttribute(parser, "isUsed", false);
                            // isLackLexicon defaults to true, so version attributes are read only
                            // when the tag states that the lexicon is present; a missing or bad
                            // version keeps the bean's own value.
                            lanBean.isLackLexicon = getBooleanAttribute(parser, "isLackLexicon", true);
                            if (!lanBean.isLackLexicon) {
                                lanBean.wordlibFileVersion = getIntAttribute(parser, "lexiconVersion",
                                        lanBean.wordlibFileVersion);
                                lanBean.keyboardFileVersion = getIntAttribute(parser, "keyboardVersion",
                                        lanBean.keyboardFileVersion);
                            }
                            lanBean.isLackLexiconX86 = getBooleanAttribute(parser, "isLackLexiconX86", true);

                            // Both branches mark the keyboard downloaded, and they differ only in
                            // source. The lexicon counts as downloaded only when the flag for this
                            // CPU (isLackLexicon on ARM, isLackLexiconX86 otherwise) is false.
                            // Example: on an x86 device with isLackLexiconX86 absent, the default
                            // true gives FAILURE.
                            boolean isIncludeDownloadedList = getBooleanAttribute(parser, "showInDownloadedList", false);
                            if (isIncludeDownloadedList) {
                                lanBean.source = LanBean.SOURCE_PRELOAD;
                                if (DeviceUtils.isArmCpu()) {
                                    lanBean.keyboardState = LanBean.DOWNLOADED;
                                    lanBean.wordlibState = lanBean.isLackLexicon ? LanBean.FAILURE
                                            : LanBean.DOWNLOADED;
                                } else {
                                    lanBean.keyboardState = LanBean.DOWNLOADED;
                                    lanBean.wordlibState = lanBean.isLackLexiconX86 ? LanBean.FAILURE
                                            : LanBean.DOWNLOADED;
                                }
                            } else {
                                lanBean.source = LanBean.SOURCE_PRELOAD_NOT_SHOW;
                                lanBean.keyboardState = LanBean.DOWNLOADED;
                                lanBean.wordlibState = (DeviceUtils.isArmCpu() ?
                                        !lanBean.isLackLexicon : !lanBean.isLackLexiconX86) ? LanBean.DOWNLOADED
                                        : LanBean.FAILURE;
                            }

                            lanBeans.add(lanBean);
                        }
                        break;
                }
                // The parser advances on every event, skipped ones included, so the loop ends at
                // END_DOCUMENT unless the parser throws.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The parser is closed on every exit from the try, including after a caught exception.
            parser.close();
        }
    }

    /**
     * A missing attribute gives null, and Integer.parseInt rejects null with
     * NumberFormatException, so absent and non-numeric values both return defaultVal. Example:
     * maxactivate="abc" yields 5.
     */
    private static int getIntAttribute(@NonNull XmlPullParser parser, String name, int defaultVal) {
        String attributeValue = parser.getAttributeValue(null, name);
        try {
            return Integer.parseInt(attributeValue);
        } catch (NumberFormatException ignored) {
            return defaultVal;
        }
    }

    /**
     * Only "true" or "false", in any letter case, are accepted; empty, missing or other text such
     * as "1" returns defaultVal.
     */
    private static boolean getBooleanAttribute(@NonNull XmlPullParser parser, String name, boolean defaultVal) {
        String attributeValue = parser.getAttributeValue(null, name);
        if (!TextUtils.isEmpty(attributeValue)) {
            if (attributeValue.equalsIgnoreCase("true")) {
                return true;
            } else if (attributeValue.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return defaultVal;
    }

    public int getMaxActivate() {
        return maxActivate;
    }

    public String getDefaultKeyboard() {
        return defaultKeyboard;
    }

    /**
     * Callers get a new list, so they cannot change the stored one, but the LanBean objects in it
     * are the same instances.
     */
    public List<LanBean> getLanBeans() {
        return new ArrayList<>(lanBeans);
    }

    @Nullable
    public LanBean findLanByAbbreviation(String abbreviation) {
        for (LanBean lanBean : lanBeans) {
            if (TextUtils.equals(lanBean.abbreviation, abbreviation)) {
                return lanBean;
            }
        }
        return null;
    }

    public boolean hasLan(String abbreviation) {
        return findLanByAbbreviation(abbreviation) != null;
    }
}
