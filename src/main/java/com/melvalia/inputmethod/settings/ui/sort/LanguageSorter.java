/*
 * Sorts LanBean lists in place with one of two shared comparators. sort puts preloaded-source
 * beans ahead of the rest and keeps the existing order otherwise, since Collections.sort is
 * stable. sortWithPreference ranks first the beans whose abbreviation starts with the system
 * language, then those listed among the configured languages, then the rest by showName. Both
 * comparators are built once when the class loads.
 */
package com.melvalia.inputmethod.settings.ui.sort;

import com.melvalia.inputmethod.LanguageConfig;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 语言对比，按照简称对比
 */
public class LanguageSorter {

    private static Comparator<LanBean> sourceComparator = new SourceComparator();
    /**
     * Built during class initialization, when the constructor reads LanguageConfig, so later
     * changes to the system or configured languages aren't reflected.
     */
    private static Comparator<LanBean> preferredComparator = new PreferredLanguageComparator();

    // Sort a list by source
    public static void sort(List<LanBean> list) {
        Collections.sort(list, getSourceComparator());
    }

    // Sort a list by preference
    public static void sortWithPreference(List<LanBean> list) {
        Collections.sort(list, getPreferredComparator());
    }

    private static Comparator<LanBean> getSourceComparator() {
        return sourceComparator;
    }

    private static Comparator<LanBean> getPreferredComparator() {
        return preferredComparator;
    }

    /**
     * Raw Comparator that casts to LanBean; a list holding any other type would throw
     * ClassCastException.
     */
    private static class SourceComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareSource((LanBean) obj1, (LanBean) obj2);
        }

        public int compareSource(LanBean bean1, LanBean bean2) {
            if (bean1.source == LanBean.SOURCE_PRELOAD && bean2.source != LanBean.SOURCE_PRELOAD) {
                return -1;
            } else if (bean1.source != LanBean.SOURCE_PRELOAD && bean2.source == LanBean.SOURCE_PRELOAD) {
                return 1;
            } else { // both or neither of source 2: no ordering
                return 0;
            }
        }
    }

    private static class PreferredLanguageComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareBeans((LanBean) obj1, (LanBean) obj2);
        }

        private String defaultLanguage;
        private List<String> otherLanguages;

        public PreferredLanguageComparator() {
            LanguageConfig config = LanguageConfig.getInstance();
            this.defaultLanguage = config.getSystemLanguage();
            List<String> others = config.getLanguages();
            // The system language is removed so that the second tier holds only the other
            // configured languages.
            others.remove(defaultLanguage);
            otherLanguages = others;
        }

        public int compareBeans(LanBean bean1, LanBean bean2) {//排序
            // Null beans sort after all non-null ones, and two nulls tie.
            if (bean1 != null && bean2 == null) {
                return -1;
            } else if (bean1 == null && bean2 != null) {
                return 1;
            } else if (bean1 == null && bean2 == null) {
                return 0;
            } else {
                String key1 = bean1.abbreviation == null ? "" : bean1.abbreviation;
                String key2 = bean2.abbreviation == null ? "" : bean2.abbreviation;
                if (defaultLanguage != null) {
                    // Prefix match: with a system language of "en", both "en" and "en_US" land in
                    // the first tier and tie with each other.
                    if (key1.startsWith(defaultLanguage) && key2.startsWith(defaultLanguage)) {
                        return 0;
                    } else if (key1.startsWith(defaultLanguage)) {
                        return -1;
                    } else if (key2.startsWith(defaultLanguage)) {
                        return 1;
                    }
                }
                // This tier needs an exact match, unlike the prefix test above; if the list holds
                // "fr", then "fr" ranks here but "fr_CA" falls through to the name compare.
                if (otherLanguages.contains(key1) && otherLanguages.contains(key2)) {
                    return 0;
                } else if (otherLanguages.contains(key1)) {
                    return -1;
                } else if (otherLanguages.contains(key2)) {
                    return 1;
                }

                String name1 = bean1.showName == null ? "" : bean1.showName;
                String name2 = bean2.showName == null ? "" : bean2.showName;

                // Beans that tie inside either tier return 0 earlier, so only beans in neither
                // tier reach this name order, where null names count as empty and sort first.
                return name1.compareTo(name2);
            }
        }
    }
}
