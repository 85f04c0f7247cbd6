/*
 * Debug screen listing five ad-switch labels. Tapping any label queries the Language table through
 * the app's xUtils DbManager and logs the cursor positions and column names. The tapped position
 * is never read, so all five rows act the same.
 */
package com.melvalia.inputmethod.test;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvalia.inputmethod.db.DatabaseHelper;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class TestAdActivity extends BaseActivity{
    public static final String TAG = "TestAdActivity";

    /**
     * Only display text: their number sets how many rows the list shows.
     */
    private String[] adSwitchItems = new String[]{
            "ad switch 0",
            "ad switch 1",
            "ad switch 2",
            "ad switch 3",
            "ad switch 4"
    };
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_ad_layout);
        initListView();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, adSwitchItems));
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Created when the activity object is constructed, so the listener already exists when
     * onCreate calls initListView.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DbManager dbUtils = DatabaseHelper.getInstance().getDbUtils();
            try {
                String sql = "select * from Language";
                Cursor cursor = dbUtils.execQuery(sql);
                // A fresh cursor sits before the first row, so this logs -1.
                LogUtils.log(TAG, "before position:" + cursor.getPosition());
                List<String> columns = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    columns.add(cursor.getColumnName(i));
                }
                LogUtils.log(TAG, columns.toString());
                // Runs only when the table has at least one row; the position then reads 0, and
                // the loop below collects the column names again.
                if (cursor.moveToNext()) {
                    LogUtils.log(TAG, "after position:" + cursor.getPosition());
                    List<String> rowColumns = new ArrayList<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        rowColumns.add(cursor.getColumnName(i));
                    }
                    LogUtils.log(TAG, rowColumns.toString());
                }
                cursor.close();
            } catch (DbException e) {
                // query errors are logged
                LogUtils.log(TAG, "query failed: " + e.toString());
            }
        }
    };

}
