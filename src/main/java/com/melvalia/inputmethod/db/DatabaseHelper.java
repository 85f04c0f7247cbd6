/*
 * Opens the app's single xUtils database in the files directory from StoragePaths and hands its
 * DbManager to every DAO. Write-ahead logging is switched on each time the database opens. When
 * the stored version is below the configured one, onUpgrade runs. It first adds columns that the
 * entity classes declare but the existing tables lack. Then, for databases older than version 5,
 * it marks preloaded and downloaded language entries as downloaded. Columns are only ever added,
 * never dropped or renamed.
 */
package com.melvalia.inputmethod.db;

import android.database.Cursor;

import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.theme.StoragePaths;
import com.melvalia.inputmethod.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.ColumnEntity;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DatabaseHelper implements DbManager.DbUpgradeListener {
    private final static String TAG = "";
    private static DatabaseHelper instance;

    private final DbManager dbManager;

    private DatabaseHelper() {
        // Raising setDbVersion is what triggers onUpgrade on existing installs, and that is how
        // new entity columns reach old tables.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("funny")
                .setDbDir(new File(StoragePaths.getInstance().getFilesDir()))
                .setDbVersion(8)
                .setAllowTransaction(true)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // SQLite write-ahead logging lets readers proceed while a write is in
                        // progress.
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(this);
        try {
            dbManager = x.getDb(daoConfig);
        } catch (DbException e) {
            // A database that cannot be opened is fatal: the exception is rethrown unchecked, so
            // the first getInstance call fails.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the shared helper lazily, using double-checked locking on the class; the database is
     * opened on the first call.
     */
    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper();
                }
            }
        }
        return instance;
    }

    public DbManager getDbUtils() {
        return dbManager;
    }

    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
        // Columns are added before migrateLanStates runs, because that migration saves LanBean
        // rows with every declared column.
        addMissingColumns(db, LanBean.class);
        addMissingColumns(db, ThemeBean.class);
        addMissingColumns(db, CustomSoundBean.class);
        addMissingColumns(db, CustomFontBean.class);

        migrateLanStates(db, oldVersion);
    }

    /**
     * 旧版本低于5时，把source为1或2且keyboardState为0的词库状态改为5
     */
    private void migrateLanStates(DbManager db, int oldVersion) {
        // For example, an upgrade from 4 to 8 runs this migration, while an upgrade from 5 to 8
        // skips it.
        if(oldVersion < 5) {
            try {
                List<LanBean> beans = db.selector(LanBean.class).where("source", "=", LanBean.SOURCE_PRELOAD)
                        .or("source", "=", LanBean.SOURCE_DOWNLOAD).findAll();
                if(beans == null || beans.size() == 0) {
                    return;
                }
                for(LanBean bean : beans) {
                    if(bean != null && bean.keyboardState == LanBean.NONE) {
                        bean.keyboardState = LanBean.DOWNLOADED;
                    }
                }
                // Saves the whole matched list, including beans whose state was left unchanged.
                db.saveOrUpdate(beans);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * update database table: add the entity's columns missing from the existing table
     */
    private static void addMissingColumns(DbManager db, Class<?> entityType) {

        try {
            TableEntity<?> table = db.getTable(Class.forName(entityType.getName()));

            // Only a table that already exists is altered here; a missing table is left alone.
            if (table != null && table.tableIsExists()) {
                String tableName = table.getName();
                LogUtils.a(TAG, "tableName:" + tableName);
                List<String> columnNames = new ArrayList<String>();
                // The query is read only for its column names.
                Cursor cursor = db.execQuery("select * from " + tableName);

                // column names are available even when the table has no rows
                try {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        columnNames.add(cursor.getColumnName(i));
                    }
                } finally {
                    cursor.close();
                }

                // Each declared column that the table lacks is added with ALTER TABLE ADD COLUMN,
                // using its SQL type and property string. Columns found in the table but not in
                // the class stay as they are.
                Collection<ColumnEntity> columns = table.getColumnMap().values();
                for (ColumnEntity column : columns) {
                    if (!containsColumn(columnNames, column.getName())) {
                        // 新增字段
                        String columnSqlStr = "ALTER TABLE \""
                                + table.getName()
                                + "\" ADD COLUMN \""
                                + column.getName() + "\" "
                                + column.getColumnDbType() + " "
                                + column.getProperty();
                        db.execNonQuery(columnSqlStr);
                    }
                }
            }
        } catch (Exception e) {
            // A failure ends the update for this entity only; the other entity classes are still
            // processed, because each call has its own try.
            LogUtils.b(TAG, "update database failure -> e : " + e.getLocalizedMessage());
        }
    }

    /**
     * Exact, case-sensitive name match; a null list or name counts as absent.
     */
    private static boolean containsColumn(List<String> columns, String column) {
        if (columns == null || column == null)
            return false;
        return columns.contains(column);
    }
}
