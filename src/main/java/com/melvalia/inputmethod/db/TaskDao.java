/*
 * Persists Task rows, finds them by tag and deletes them by content, using BaseDao helpers under
 * the shared lock.
 */
package com.melvalia.inputmethod.db;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;

public class TaskDao extends BaseDao<Task> {

    public TaskDao() {
        super(Task.class);
    }

    public void saveTask(Task task) {
        synchronized (syncLock) {
            try {
                // save inserts a new row, so saving the same task twice stores two rows.
                dbManager.save(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean deleteByContent(String content) {
        // Removes every row with that content; returns true only when at least one row was
        // removed.
        return delete(WhereBuilder.b("content", "=", content));
    }

    public List<Task> findByTag(String tag) {
        return findAll(WhereBuilder.b("tag", "=", tag));
    }


    public Task findFirstByTag(String tag) {
        return findFirst(WhereBuilder.b("tag", "=", tag));
    }
}
