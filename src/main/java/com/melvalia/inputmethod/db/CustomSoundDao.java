/*
 * Stores custom key sound records, keyed by audioId, using the same pattern as the font records: a
 * save reuses the row id of an existing entry with that audioId, and a single used sound is
 * switched by unflagging the previous one. deleteSound removes a sound fully. If the sound is in
 * use it is first unloaded from SoundManager, then its files on disk are deleted, the passed
 * bean's download fields are reset in memory, and its row is removed.
 */
package com.melvalia.inputmethod.db;

import android.text.TextUtils;

import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.util.FileUtils3;

import java.io.File;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;

/**
 * 自定义音效Dao类
 */
public class CustomSoundDao extends BaseDao<CustomSoundBean> {
    CustomSoundDao() {
        super(CustomSoundBean.class);
    }

    /**
     * 保存一个音效
     */
    public void saveSound(CustomSoundBean soundBean) {
        synchronized (syncLock) {
            try {
                // Copying the found id makes saveOrUpdate rewrite that row; for a new audioId,
                // save inserts one.
                CustomSoundBean bean = findByAudioId(soundBean.audioId);
                if (bean != null) {
                    soundBean.id = bean.id;
                    dbManager.saveOrUpdate(soundBean);
                } else {
                    dbManager.save(soundBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setUsedSound(CustomSoundBean soundBean) {
        if (soundBean == null) return;
        synchronized (syncLock) {
            CustomSoundBean usedSound = findUsedSound();
            // The previous used sound, if it is a different one, is saved unflagged before the new
            // one is flagged.
            if (usedSound != null && !usedSound.equals(soundBean)) {
                usedSound.isUsed = false;
                saveSound(usedSound);
            }
            soundBean.isUsed = true;
            saveSound(soundBean);
        }
    }

    public CustomSoundBean findByAudioId(int audioId) {
        return findFirst(WhereBuilder.b("audioId", "=", audioId));
    }

    public CustomSoundBean findBySoundType(int soundType) {
        return findFirst(WhereBuilder.b("soundType", "=", soundType));
    }

    public CustomSoundBean findUsedSound() {
        return findFirst(WhereBuilder.b("isUsed", "=", true));
    }

    /**
     * 查找已经下载 完成的音效列表
     */
    public List<CustomSoundBean> findCompletedSounds() {
        return findAll(WhereBuilder.b("state", "=", CustomSoundBean.DOWNLOADED));
    }

    /**
     * 删除缓存的音效文件并重置音效的下载字段
     * @param bean 音效
     */
    public void deleteSound(CustomSoundBean bean) {
        if (bean != null) {
            // Only a sound in use is unloaded from SoundManager, and SoundManager is then
            // released, before the sound's directory is deleted.
            if (bean.isUsed) {
                SoundManager.getInstance().unloadSound(bean.soundDir);
                SoundManager.getInstance().release();

            }
            if (!TextUtils.isEmpty(bean.soundDir)) {
                FileUtils3.deleteDirectory(new File(bean.soundDir));
            }
            // The caller's bean is reset to a not-downloaded state (id 0, state NONE,
            // DOWNLOAD_TYPE, no paths). The row delete below matches on audioId, which this reset
            // leaves untouched.
            bean.id = 0;
            bean.max = 0;
            bean.progress = 0;
            bean.state = CustomSoundBean.NONE;
            bean.soundType = CustomSoundBean.DOWNLOAD_TYPE;
            bean.downloadTime = 0;
            bean.configPath = null;
            bean.soundDir = null;

            delete(WhereBuilder.b("audioId", "=", bean.audioId));
        }
    }
}
