/*
 * Debug screen that lists dialog labels and opens the matching dialog or activity when one is
 * tapped. The label array is both the list content and the dispatch key: onItemClick reads the
 * tapped row's text, compares it with the same class simple names and literal strings, and calls
 * one show method per label. The dialogs carry fixed strings and their button runnables are empty,
 * so buttons do only what each dialog class does on its own.
 */
package com.melvalia.inputmethod.constant;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.melvalia.inputmethod.settings.ui.activity.ChooseInputMethodTips;
import com.melvalia.inputmethod.settings.ui.activity.MailListImportActivityDialog;
import com.melvalia.inputmethod.settings.ui.activity.SettingSelectActivity;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.dialog.MessageDialog;
import com.melvalia.inputmethod.settings.ui.dialog.MoreKeyboardFragmentDialog;
import com.melvalia.inputmethod.settings.ui.dialog.SimpleDialog;
import com.melvalia.inputmethod.settings.ui.widget.CommonDialog;
import com.melvalia.inputmethod.settings.ui.widget.ConfirmDialog;
import com.melvalia.inputmethod.settings.ui.widget.InitTipDialog;
import com.melvalia.inputmethod.settings.ui.widget.SingleButtonDialog;
import com.melvalia.inputmethod.settings.ui.widget.TwoButtonDialog;
import com.hitap.inputmethod.R;

import java.util.HashMap;

public class TestDialogActivity extends BaseActivity {

    /**
     * Labels must stay distinct and must match the strings in onItemClick exactly, because
     * dispatch goes by text and not by position. Changing a label here without changing it there
     * leaves its row doing nothing.
     */
    private String[] dialogNames = new String[]{
            MessageDialog.class.getSimpleName(),
            MailListImportActivityDialog.class.getSimpleName(),
            TwoButtonDialog.class.getSimpleName(),
            SingleButtonDialog.class.getSimpleName(),
            InitTipDialog.class.getSimpleName(),
            "del lan Alert dialog",
            "update Common dialog",
            "no Enough space Common dialog",
            ChooseInputMethodTips.class.getSimpleName(),
            SimpleDialog.class.getSimpleName(),
            "down wordlib Alert dialog",
            MoreKeyboardFragmentDialog.class.getSimpleName(),
            SettingSelectActivity.class.getSimpleName()
    };

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_dialog_layout);
        initList();
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.lv);
        // android.R.layout.simple_list_item_1 has a TextView as its root, which is what lets
        // onItemClick cast each row view to TextView.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dialogNames));
        listView.setOnItemClickListener(itemClickListener);
    }

    private void showMessageDialog() {
        final MessageDialog dialog = new MessageDialog(TestDialogActivity.this);
        dialog.setVersionName("versionName");
        dialog.setContent("content");
        // Here the cancel runnable closes the dialog itself through the final local reference.
        dialog.setCancelAction(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
        // The progress is set only after show(), with 100 and 50 as its two arguments.
        dialog.show();
        dialog.setProgress(100, 50);

    }

    /**
     * Launched as an activity through an explicit intent rather than built as a dialog object; no
     * extras are passed.
     */
    private void showMailImportDialog() {
        Intent intent = new Intent();
        intent.setClass(TestDialogActivity.this, MailListImportActivityDialog.class);
        startActivity(intent);
    }

    private void showTwoButtonDialog() {
        // The left and right runnables are empty, so tapping either button has only the effect
        // built into TwoButtonDialog.
        new TwoButtonDialog.Builder(this)
                .setTitle(R.string.mail_list_import)
                .setMessage(R.string.mail_list_import_describe)
                .setLeftButton(R.string.import_later, new Runnable() {
                    @Override
                    public void run() {
                    }
                }).setRightButton(R.string.import_immediately, new Runnable() {
                    @Override
                    public void run() {
                    }
                }).show();
    }

    private void showNetworkTipDialog() {
        // The "SingleButtonDialog" row leads here. The dialog shows the network tip with one
        // cancel-labelled button.
        new SingleButtonDialog.Builder(this)
                .setMessage(R.string.network_disable_tips)
                .setCancelable(true)
                .setButton(R.string.cancel, new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .show();
    }

    private void showInitTipDialog() {
        // Builds the tip dialog with a message and no button.
        new InitTipDialog.Builder(this)
                .setMessage(R.string.base_resource_init_tips)
                .setCancelable(true)
                .show();
    }

    private void showDeleteDialog() {
        // Here delete sits on the left and cancel on the right, the opposite order to
        // showDownloadDialog.
        new ConfirmDialog.Builder(this)
                .setCancelable(true)
                .setMessage(R.string.delete_hint)
                .setRightButton(R.string.cancel, new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .setLeftButton(R.string.delete, new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .show();
    }

    private void showUpdateDialog() {
        // The title comes from resources and the message is a literal string.
        new CommonDialog.Builder(this)
                .setTitle(R.string.find_new_version)
                .setMessage("setMessagesdfasdfsadf")
                .setLeftButton(R.string.later_again, new Runnable() {
                    @Override
                    public void run() {
                    }
                }).setRightButton(R.string.update_immediately, new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .show();
    }

    private void showSpaceDialog() {
        // Not cancelable and with only a right button, so closing it depends on how CommonDialog
        // handles that button.
        new CommonDialog.Builder(this)
                .setMessage(R.string.space_not_enough_tips)
                .setCancelable(false)
                .setRightButton(R.string.ok, new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .show();
    }

    private void showChooseTips() {
        // Opens the activity with an explicit intent and no extras.
        Intent intent = new Intent(TestDialogActivity.this, ChooseInputMethodTips.class);
        startActivity(intent);
    }

    private void showSimpleDialog() {
        // Shown with the defaults of SimpleDialog's constructor.
        SimpleDialog dialog = new SimpleDialog(TestDialogActivity.this);
        dialog.show();
    }

    private void showDownloadDialog() {
        new ConfirmDialog.Builder(this)
                .setMessage(R.string.need_lexicon_to_forecasting)
                .setLeftButton(R.string.cancel, new Runnable() {
                    @Override
                    public void run() {

                    }
                })
                .setRightButton(R.string.download, new Runnable() {
                    @Override
                    public void run() {

                    }
                })
                .show();
    }

    private void showMoreKeyboardDialog() {
        // Two entries keyed 1 and 2 are passed along with an empty LanBean and two null arguments.
        HashMap<Integer, String> data = new HashMap<>();
        data.put(1, "abbreviation-keyboard1");
        data.put(2, "abbreviation-keyboard2");

        MoreKeyboardFragmentDialog fragment = new MoreKeyboardFragmentDialog(new LanBean(), null, null, data);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Any fragment left under the same tag is removed in the same transaction, so repeated
        // taps replace the dialog instead of stacking copies.
        Fragment oldFragment = getFragmentManager().findFragmentByTag("MoreKeyboardFragmentDialog");
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        // commitAllowingStateLoss commits even after the activity state has been saved, where
        // commit() would throw IllegalStateException. The transaction can then be lost if the
        // activity is restored.
        transaction.add(fragment, "MoreKeyboardFragmentDialog").commitAllowingStateLoss();
    }

    private void showSettingSelect() {
        startActivity(new Intent(TestDialogActivity.this, SettingSelectActivity.class));
    }

    /**
     * Built as a field initializer, so it already exists when initList attaches it during
     * onCreate.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String itemName = ((TextView)view).getText().toString();
            // At most one branch runs per tap because the labels are distinct; text that matches
            // no branch does nothing.
            if(MessageDialog.class.getSimpleName().equals(itemName)) {
                showMessageDialog();
            } else if(MailListImportActivityDialog.class.getSimpleName().equals(itemName)) {
                showMailImportDialog();
            } else if(TwoButtonDialog.class.getSimpleName().equals(itemName)) {
                showTwoButtonDialog();
            } else if(SingleButtonDialog.class.getSimpleName().equals(itemName)) {
                showNetworkTipDialog();
            } else if(InitTipDialog.class.getSimpleName().equals(itemName)) {
                showInitTipDialog();
            } else if("del lan Alert dialog".equals(itemName)){
                showDeleteDialog();
            } else if("update Common dialog".equals(itemName)){
                showUpdateDialog();
            } else if("no Enough space Common dialog".equals(itemName)){
                showSpaceDialog();
            } else if(ChooseInputMethodTips.class.getSimpleName().equals(itemName)) {
                showChooseTips();
            } else if(SimpleDialog.class.getSimpleName().equals(itemName)) {
                showSimpleDialog();
            } else if("down wordlib Alert dialog".equals(itemName)){
                showDownloadDialog();
            } else if(MoreKeyboardFragmentDialog.class.getSimpleName().equals(itemName)) {
                showMoreKeyboardDialog();
            } else if(SettingSelectActivity.class.getSimpleName().equals(itemName)) {
                showSettingSelect();
            }
        }
    };
}
