/*
 * Wraps one xUtils table, chosen by the entity class given to the constructor, in a few query and
 * delete helpers that subclasses build their lookups on. Every helper takes the per-instance
 * syncLock. Java monitors are reentrant, so subclasses that already hold the lock can call these
 * helpers safely. Database errors are printed and swallowed: the list queries then return an empty
 * list, findFirst returns null and delete returns false.
 */
package com.melvalia.inputmethod.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 基础Dao类
 */
public abstract class BaseDao<E> {
    /**
     * 数据库访问锁
     */
    protected final Object syncLock = new Object();

    protected final DbManager dbManager;
    private Class<E> entityClass;

    protected BaseDao(Class<E> entityClass) {
        // Takes the DbManager held by the DatabaseHelper singleton, so every DAO works on the same
        // database.
        this.dbManager = DatabaseHelper.getInstance().getDbUtils();
        this.entityClass = entityClass;
    }

    /**
     * 从数据库删除符合Where条件的数据
     * @return 删除结果
     */
    protected boolean delete(WhereBuilder whereBuilder) {
        synchronized (syncLock) {
            try {
                long deleteCount = dbManager.delete(entityClass, whereBuilder);
                // A count of 0 (nothing matched) or a negative value gives false; for example, 3
                // removed rows give true.
                return !(deleteCount <= 0);
            } catch (DbException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * 获取数据表中符合Where条件的所有项
     * @return List of matching entities
     */
    @NonNull
    protected List<E> findAll(@Nullable WhereBuilder whereBuilder) {
        List<E> entities = null;
        synchronized (syncLock) {
            try {
                // The where builder is passed on as given; LanDao and ThemeDao call findAll(null)
                // to read the whole table.
                entities = dbManager.selector(entityClass).where(whereBuilder).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // A null result, whether from an error or from the query, becomes a new empty list, so
        // callers need no null check.
        return entities == null ? new ArrayList<>() : entities;
    }

    /**
     * 获取数据库中按照给定属性进行排序的所有数据项
     * @param property 指定排序的字段
     * @param descending 是否降序
     */
    @NonNull
    protected List<E> findAllOrdered(@Nullable WhereBuilder whereBuilder, String property, boolean descending) {
        List<E> entities = null;
        synchronized (syncLock) {
            try {
                entities = dbManager.selector(entityClass).where(whereBuilder).orderBy(property, descending).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return entities == null ? new ArrayList<>() : entities;
    }

    /**
     * 在数据表中查询第一个项目
     */
    @Nullable
    protected E findFirst(@Nullable WhereBuilder whereBuilder) {
        E entity = null;

        synchronized (syncLock) {
            try {
                entity = dbManager.selector(entityClass).where(whereBuilder).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return entity;
    }

    /**
     * Removes every row of this entity's table; a failure is only printed.
     */
    public void deleteAll() {
        synchronized (syncLock) {
            try {
                dbManager.delete(entityClass);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
