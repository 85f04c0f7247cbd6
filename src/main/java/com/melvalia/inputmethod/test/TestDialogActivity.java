/*
 * Shows a debug list of entry names and, when a row is tapped, opens the dialog, activity or
 * action named by that row. onCreate inflates the layout and binds menuItems to the ListView
 * through initList. The click listener then matches the tapped row's text against the same strings
 * and calls one private helper per entry. Most helpers build a settings dialog with fixed sample
 * text and empty button actions. Others start an activity, add a fragment dialog or run the
 * statistics scheduler, and the helpers share no state beyond the activity itself.
 */
package com.melvalia.inputmethod.test;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvalia.inputmethod.stats3.StatsScheduler;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.settings.ui.activity.ChooseInputMethodTips;
import com.melvalia.inputmethod.settings.ui.activity.MailListImportActivityDialog;
import com.melvalia.inputmethod.settings.ui.activity.SettingSelectActivity;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.dialog.CommentDialog;
import com.melvalia.inputmethod.settings.ui.dialog.MoreKeyboardFragmentDialog;
import com.melvalia.inputmethod.settings.ui.dialog.TipDialog;
import com.melvalia.inputmethod.settings.ui.dialog.UpdateDialog;
import com.melvalia.inputmethod.settings.ui.widget.FullScreenDialog;
import com.melvalia.inputmethod.settings.ui.widget.MessageDialog;
import com.melvalia.inputmethod.settings.ui.widget.ProgressDialog;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class TestDialogActivity extends BaseActivity {

    private static final String TAG = "TestDialogActivity";
    private ListView listView ;

    /**
     * Row labels, in display order. Each string must equal one of the comparisons in
     * itemClickListener, since dispatch goes by the shown text, not by position; a label with no
     * matching branch would do nothing when tapped.
     */
    private String[] menuItems = new String[]{
            UpdateDialog.class.getSimpleName(),
            MailListImportActivityDialog.class.getSimpleName(),
            TipDialog.class.getSimpleName(),
            "NetworkDialog",
            ProgressDialog.class.getSimpleName(),
            "del lan Alert dialog",
            "update Common dialog",
            "no Enough space Common dialog",
            ChooseInputMethodTips.class.getSimpleName(),
            CommentDialog.class.getSimpleName(),
            "down wordlib Alert dialog",
            MoreKeyboardFragmentDialog.class.getSimpleName(),
            SettingSelectActivity.class.getSimpleName(),
            "xml parse",
            "statistics",
            TestAdActivity.TAG
    };

    /**
     * Dispatches by the label of the tapped row. The view can be cast to TextView because the rows
     * come from android.R.layout.simple_list_item_1, whose root is a TextView. The branches are
     * checked in order, so if two labels were equal the first matching branch would win.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            String item = ((TextView) view).getText().toString();
            if (UpdateDialog.class.getSimpleName().equals(item)) {
                //显示设定版本对话框
                TestDialogActivity.this.showVersionDialog();
            } else if (MailListImportActivityDialog.class.getSimpleName().equals(item)) {
                //邮件列表引导
                TestDialogActivity.this.openMailListImport();
            } else if (TipDialog.class.getSimpleName().equals(item)) {
                //导入引导
                TestDialogActivity.this.showImportDialog();
            } else if ("NetworkDialog".equals(item)) {
                //网络提醒(无网)
                TestDialogActivity.this.showNetworkDisableDialog();
            } else if (ProgressDialog.class.getSimpleName().equals(item)) {
                //初始化提醒
                TestDialogActivity.this.showInitDialog();
            } else if ("del lan Alert dialog".equals(item)) {
                //删除提醒
                TestDialogActivity.this.showDeleteDialog();
            } else if ("update Common dialog".equals(item)) {
                //提升更新
                TestDialogActivity.this.showUpdateDialog();
            }  else if ("no Enough space Common dialog".equals(item)) {
                //空间不足
                TestDialogActivity.this.showSpaceNotEnoughDialog();
            }  else if (ChooseInputMethodTips.class.getSimpleName().equals(item)) {
                //输入法选择
                TestDialogActivity.this.openChooseInputMethodTips();
            }  else if (CommentDialog.class.getSimpleName().equals(item)) {
                //评论提示
                TestDialogActivity.this.showSimpleDialog();
            }  else if ("down wordlib Alert dialog".equals(item)) {
                //下载词库
                TestDialogActivity.this.showDownloadLexiconDialog();
            } else if (MoreKeyboardFragmentDialog.class.getSimpleName().equals(item)) {
                //更多键盘
                TestDialogActivity.this.showMoreKeyboardDialog();
            }  else if (SettingSelectActivity.class.getSimpleName().equals(item)) {
                TestDialogActivity.this.openSettingSelect();
            }  else if ("xml parse".equals(item)) {
                TestDialogActivity.this.parseXml();
                TestDialogActivity.this.finishXmlParse();
            }  else if ("statistics".equals(item)) {
                StatsScheduler.runIfDue();
            }  else if (TestAdActivity.TAG.equals(item)) {
                // TestAdActivity.TAG serves both as the row label and as the key for this branch,
                // so renaming it changes both together.
                startActivity(new Intent(TestDialogActivity.this, TestAdActivity.class));
            }

        }
    };

    List<String> names = new ArrayList<>();
    List<String> values = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_dialog_layout);
        // initList needs the view tree from setContentView, since it looks up R.id.lv; calling it
        // earlier would give a null ListView.
        initList();
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.lv);
        // Raw ArrayAdapter over the fixed label array; each label becomes one simple_list_item_1
        // row.
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, menuItems));
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Builds an UpdateDialog with placeholder version name and content; the confirm action only
     * dismisses it.
     */
    private void showVersionDialog(){
        final UpdateDialog dialog = new UpdateDialog(this);
        dialog.setVersionName("versionName");
        dialog.setUpdateContent("content");
        dialog.setOnConfirmAction(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sample progress values, applied once the dialog has been shown.
        dialog.setDownloadProgress(100, 50);
    }

    /**
     * Opens MailListImportActivityDialog as an activity through an explicit Intent.
     */
    private void openMailListImport(){
        Intent intent = new Intent();
        intent.setClass(this, MailListImportActivityDialog.class);
        startActivity(intent);
    }

    /**
     * Builds a TipDialog with the mail-list import title and description; both operations take
     * empty runnables, so tapping either button runs no extra code from here.
     */
    private void showImportDialog(){
        new TipDialog.Builder(TestDialogActivity.this)
                .setTitle(R.string.mail_list_import)
                .setMessage(R.string.mail_list_import_describe)
                .setOperateOne(R.string.import_later, new Runnable(){
                    @Override
                    public void run() {
                        //Nothing.
                    }
                })
                .setOperateTwo(R.string.import_immediately, new Runnable() {
                    @Override
                    public void run() {
                        //Nothing.
                    }
                }).create();
    }

    /**
     * Cancelable message dialog for the no-network case, with a single negative button whose
     * action is empty.
     */
    private void showNetworkDisableDialog(){
        new MessageDialog.MessageDialogBuilder(TestDialogActivity.this).
                setMessage(R.string.network_disable_tips).
                setCancelable(true).
                setNegativeButton(R.string.cancel, new Runnable() {
                    @Override
                    public void run() {
                        //Nothing.
                    }
                }).
                create();
    }

    /**
     * Progress dialog with the base-resource init message and the loading flag set to true; no
     * buttons are configured.
     */
    private void showInitDialog(){
        new ProgressDialog.Builder(TestDialogActivity.this)
                .setMessage(R.string.base_resource_init_tips)
                .setLoading(true)
                .create();
    }

    /**
     * Cancelable full-screen alert asking to confirm a delete; both the cancel and delete actions
     * are empty.
     */
    private void showDeleteDialog(){
        new FullScreenDialog.AlertDialogBuilder(TestDialogActivity.this)
                .setCancelable(true)
                .setTitle(R.string.delete_hint)
                .setNegativeButton(R.string.cancel, new Runnable() {
                    @Override
                    public void run() {
                        //Nothing.
                    }
                })
                .setPositiveButton(R.string.delete, new Runnable() {
                    @Override
                    public void run() {
                        //Nothing.
                    }
                }).create();
    }

    /**
     * Message dialog with a literal placeholder message; the "later again" label goes on the
     * positive button and "update immediately" on the negative one, both with empty actions.
     */
    private void showUpdateDialog(){
        new MessageDialog.MessageDialogBuilder(TestDialogActivity.this)
                .setTitle(R.string.find_new_version)
                .setMessage("setMessagesdfasdfsadf")
                .setPositiveButton(R.string.later_again, new Runnable() {
                    @Override
                    public void run() {
                        //Nothing.
                    }
                })
                .setNegativeButton(R.string.update_immediately, new Runnable() {
                    @Override
                    public void run() {
                        //Nothing.
                    }
                }).create();
    }

    /**
     * Built with cancelable set to false and a single OK button whose action is empty.
     */
    private void showSpaceNotEnoughDialog(){
        new MessageDialog.MessageDialogBuilder(TestDialogActivity.this)
                .setMessage(R.string.space_not_enough_tips)
                .setCancelable(false)
                .setNegativeButton(R.string.ok, new Runnable() {
                    @Override
                    public void run() {
                        //Nothing
                    }
                })
                .create();
    }

    private void openChooseInputMethodTips(){
        startActivity(new Intent(this, ChooseInputMethodTips.class));
    }

    /**
     * CommentDialog is constructed and shown directly, without a builder.
     */
    private void showSimpleDialog(){
        CommentDialog simpleDialog = new CommentDialog(TestDialogActivity.this);
        simpleDialog.show();
    }

    /**
     * Alert saying a lexicon is needed for prediction; cancel sits on the positive button and
     * download on the negative, both with empty actions.
     */
    private void showDownloadLexiconDialog(){//下载词库
        new FullScreenDialog.AlertDialogBuilder(TestDialogActivity.this)
                .setTitle(R.string.need_lexicon_to_forecasting)
                .setPositiveButton(R.string.cancel, new Runnable() {
                    @Override
                    public void run() {
                        //Nothing.
                    }
                })
                .setNegativeButton(R.string.download, new Runnable() {
                    @Override
                    public void run() {
                        //Nothing.
                    }
                }).create();
    }

    /**
     * Shows MoreKeyboardFragmentDialog as a fragment with an empty LanBean, null for the second
     * and third constructor arguments, and two sample keyboard ids keyed 1 and 2.
     */
    private void showMoreKeyboardDialog() {
        SparseArray<String> params = new SparseArray<>();
        params.put(1,"abbreviation-keyboard1");//更多键盘内的键盘id
        params.put(2,"abbreviation-keyboard2");//更多键盘内的键盘id

        LanBean bean = new LanBean();
        MoreKeyboardFragmentDialog dialog = new MoreKeyboardFragmentDialog(bean, null, null, params);


        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        // Looks up any earlier instance under the same tag and removes it in the same transaction
        // that adds the new one, so at most one copy is attached after the commit.
        Fragment prev = this.getFragmentManager().findFragmentByTag("MoreKeyboardFragmentDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state; the transaction is then lost if the activity is recreated from that state.
        ft.add(dialog, "MoreKeyboardFragmentDialog").commitAllowingStateLoss();
    }

    private void openSettingSelect(){
        startActivity(new Intent(this, SettingSelectActivity.class));
    }

    private void parseXml(){
        //在此处添加执行代码
    }

    private void finishXmlParse(){
        //在此处添加执行代码
    }

}
