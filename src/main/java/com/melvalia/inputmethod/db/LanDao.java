/*
 * Keeps an in-memory list of all language entries, loaded at construction, and answers every
 * lookup from that list rather than from the database. Saves and deletes change the list first,
 * under syncLock. They then write the database either on the calling thread or through an
 * AsyncHandler posted with zero delay. The abbreviation serves as the key: saving an entry with an
 * existing abbreviation replaces that entry and reuses its row id. Getters return new lists, but
 * the bean objects in them are the cached ones.
 */
package com.melvalia.inputmethod.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.util.AsyncHandler;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 词库管理Dao类
 */
public class LanDao extends BaseDao<LanBean> {
    /**
     * 当前数据库中的所有词库
     */
    private List<LanBean> lanList;
    /**
     * Runs the deferred database writes and deletes queued by the Async methods.
     */
    private AsyncHandler asyncExecutor = new AsyncHandler();

    LanDao() {
        super(LanBean.class);
        // Fills the cache at construction, so the lookups below have a list to iterate.
        reload();
    }

    /**
     * reload languages
     */
    public void reload() {
        synchronized (syncLock) {
            // Clearing the cache first forces getAllLans to read the table again.
            lanList = null;
            getAllLans();
        }
    }

    /**
     * 保存一个词库
     *
     * @param lanBean 待保存的词库
     */
    public void saveLan(final LanBean lanBean) {
        synchronized (syncLock) {
            // The existing entry is found in the cache, not by a query, so the result relies on
            // the cache matching the table.
            final LanBean existingLanBean = findLanByAbbreviation(lanBean.abbreviation);
            updateCache(lanBean, existingLanBean);
            saveToDb(lanBean, existingLanBean);
        }
    }

    public void saveLanAsync(final LanBean lanBean) {
        synchronized (syncLock) {
            final LanBean existingLanBean = findLanByAbbreviation(lanBean.abbreviation);
            updateCache(lanBean, existingLanBean);
            // save database asynchronously
            asyncExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveToDb(lanBean, existingLanBean);
                }
            }, 0);
        }
    }


    /**
     * 批量保存词库
     *
     * @param lans 词库
     */
    public void saveAllLans(List<LanBean> lans) {
        synchronized (syncLock) {
            // Each entry goes through saveLanAsync, so all cache changes are done on return while
            // the database writes are still queued.
            for(LanBean l : lans) {
                saveLanAsync(l);
            }
        }
    }

    /**
     * update cache list
     * @param lanBean to be saved languages
     * @param existingLanBean existing languages
     */
    private void updateCache(LanBean lanBean, LanBean existingLanBean) {
        // not exists, add to the list
        if (existingLanBean == null) {
            lanList.add(lanBean);
            return;
        }
        // exists, update
        lanBean.id = existingLanBean.id;

        int position = lanList.indexOf(existingLanBean);
        lanList.set(position, lanBean);
    }

    /**
     * save changes to database
     */
    private void saveToDb(LanBean lanBean, LanBean existingLanBean) {
        try {
            if (existingLanBean == null) {
                // saveBindingId inserts the row and writes the generated id back into lanBean,
                // which is the same object now held in the cache.
                dbManager.saveBindingId(lanBean);
            } else {
                lanBean.id = existingLanBean.id;
                dbManager.saveOrUpdate(lanBean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除一个词库
     *
     * @param abbreviation 词库缩写
     * @return 删除结果
     */
    public boolean deleteLan(String abbreviation) {
        synchronized (syncLock) {
            boolean lanExist = removeFromCache(abbreviation);
            boolean deleteSuccess;
            deleteSuccess = delete(WhereBuilder.b("abbreviation", "=", abbreviation));
            // True if the cache held the entry or at least one row was deleted.
            return deleteSuccess || lanExist;
        }
    }

    public boolean deleteLanAsync(final String abbreviation) {
        synchronized (syncLock) {
            boolean lanExist = removeFromCache(abbreviation);
            asyncExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delete(WhereBuilder.b("abbreviation", "=", abbreviation));
                }
            }, 0);
            // The result reflects only the cache, because the row delete has not run yet.
            return lanExist;
        }
    }

    /**
     * Removes only the first match; TextUtils.equals also treats two null abbreviations as equal.
     */
    private boolean removeFromCache(String abbreviation) {
        for (int i = 0; i < lanList.size(); i++) {
            if (TextUtils.equals(lanList.get(i).abbreviation, abbreviation)) {
                lanList.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * 通过词库缩写找到词库
     *
     * @param abbreviation 词库缩写
     * @return 找到的词库
     */
    @Nullable
    public LanBean findLanByAbbreviation(String abbreviation) {
        synchronized (syncLock) {
            for (LanBean lan : lanList) {
                if (TextUtils.equals(lan.abbreviation, abbreviation)) {
                    return lan;
                }
            }
            return null;
        }
    }


    /**
     * 获取所有词库
     *
     * @return 所有词库
     */
    @NonNull
    public List<LanBean> getAllLans() {
        synchronized (syncLock) {
            if (lanList == null) {
                // A null where reads every row, and BaseDao turns errors into an empty list, so
                // lanList is not null after this.
                lanList = findAll(null);
            }
            // Returns a copy, so callers cannot add to or remove from the cache list itself.
            return new ArrayList<>(lanList);
        }
    }

    /**
     * find languages whose source is 1 or 2
     */
    @NonNull
    public List<LanBean> findCustomLans() {
        List<LanBean> lanBeans = new ArrayList<>();
        synchronized (syncLock) {
            for (LanBean lan : lanList) {
                // Matches SOURCE_DOWNLOAD or SOURCE_PRELOAD; entries with SOURCE_PRELOAD_NOT_SHOW
                // are collected by findBuiltInLans instead.
                if (lan.source == LanBean.SOURCE_DOWNLOAD || lan.source == LanBean.SOURCE_PRELOAD) {
                    lanBeans.add(lan);
                }
            }
        }
        return lanBeans;
    }

    /**
     * 获取所有使用中的词库
     */
    @NonNull
    public List<LanBean> findUsedLans() {
        List<LanBean> lanBeans = new ArrayList<>();
        synchronized (syncLock) {
            for (LanBean lan : lanList) {
                if (lan.isUsed) {
                    lanBeans.add(lan);
                }
            }
        }
        return lanBeans;
    }

    @NonNull
    public List<LanBean> findBuiltInLans() {
        List<LanBean> lanBeans = new ArrayList<>();
        synchronized (syncLock) {
            for (LanBean lan : lanList) {
                if (lan.source == LanBean.SOURCE_PRELOAD_NOT_SHOW) {
                    lanBeans.add(lan);
                }
            }
        }
        return lanBeans;
    }
}
