/*
 * Orders StickerBeans by ascending position and, among equal positions, puts the larger
 * downloadTime first; e.g. (position 1, time 5), (2, 3), (1, 9) sort as (1, 9), (1, 5), (2, 3).
 */
package com.melvalia.inputmethod.settings.ui.sort;

import com.melvalia.inputmethod.settings.ui.bean.StickerBean;

import java.util.Comparator;

public class StickerComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareBeans((StickerBean) obj1, (StickerBean) obj2);
    }

    public int compareBeans(StickerBean bean1, StickerBean bean2) {// 排序
        if (bean1.position > bean2.position) {
            return 1;
        } else if (bean1.position < bean2.position) {
            return -1;
        } else {
            // The tie-break is reversed: an earlier downloadTime returns 1 and sorts later.
            if (bean1.downloadTime < bean2.downloadTime) {
                return 1;
            } else if (bean1.downloadTime > bean2.downloadTime) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
