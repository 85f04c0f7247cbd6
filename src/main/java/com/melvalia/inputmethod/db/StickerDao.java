/*
 * Stores sticker records keyed by stickerId. A save reuses the row id of an existing sticker with
 * the same stickerId; lookups and deletes filter on stickerId or on the download state.
 */
package com.melvalia.inputmethod.db;

import com.melvalia.inputmethod.settings.ui.bean.StickerBean;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;

public class StickerDao extends BaseDao<StickerBean> {
    protected StickerDao() {
        super(StickerBean.class);
    }

    public void saveSticker(StickerBean sticker) {
        synchronized (syncLock) {
            try {
                // Copying the stored id makes saveOrUpdate hit the existing row rather than add a
                // second row for the same stickerId.
                StickerBean bean = findByStickerId(sticker.stickerId);
                if (bean != null) {
                    sticker.id = bean.id;
                }
                dbManager.saveOrUpdate(sticker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteSticker(StickerBean stickerBean) {
        // Deletes every row with this stickerId; the bean's other fields are ignored.
        delete(WhereBuilder.b("stickerId", "=", stickerBean.stickerId));
    }

    public StickerBean findByStickerId(int stickerId) {
        return findFirst(WhereBuilder.b("stickerId", "=", stickerId));
    }

    /**
     * 获取所有下载完成的sticker
     */
    public List<StickerBean> findCompletedStickers() {
        return findAll(WhereBuilder.b("state", "=", StickerBean.DOWNLOADED));
    }
}
