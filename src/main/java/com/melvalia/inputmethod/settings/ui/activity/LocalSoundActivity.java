/*
 * Lists downloaded keyboard sounds in a grid and lets the user apply one or, in delete mode,
 * remove it. loadSounds fills soundList from the sound DAO, sorts it and binds the adapter.
 * itemClickListener either deletes the tapped sound or, after checking the sound switch, reopens
 * the keyboard from a background task and queues a message. The handler waits in 200 ms steps
 * until the keyboard is visible, then posts a refresh event and calls applySound, which marks the
 * sound used and hands it to CustomSoundLoader. The mode field (0 list, 1 delete) is switched
 * through switchMode by the header menu and the back key, and scrolling or header taps hide the
 * keyboard.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvalia.inputmethod.db.CustomSoundDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.event.KeyboardRefreshEvent;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundComparator;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundListAdapter;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.fragment.CustomSoundLoader;
import com.melvalia.inputmethod.settings.ui.fragment.ListScrollDirectionListener;
import com.melvalia.inputmethod.settings.ui.widget.FullScreenDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.util.BackgroundExecutor2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalSoundActivity extends BaseActivity {

    private static final String TAG = "LocalSoundActivity";

    private static int dimenUnit = KeyboardLayout.getInstance().scaleHeight(1);
    private Context context;
    private PopupWindow menuPopup;
    private ImageView menuIcon;

    private GridView soundGrid;
    private CustomSoundDao soundDao;
    private List<CustomSoundBean> soundList;
    private CustomSoundListAdapter soundAdapter;
    private boolean isRtl;
    /**
     * 1 : 删除模式
     * 0 : 列表模式
     */
    private int mode;

    /**
     * Singleton sound manager, used here only to ask whether the ringer is silent before sound is
     * turned on.
     */
    private SoundManager soundPlayer;

    /**
     * Shared by the message sent from the tap path and the one consumed by handler. The tap path
     * removes any queued one before sending, so only the latest tapped sound is pending.
     */
    private final int messageCode = 2;
    /**
     * A tap while this IME is not the default only opens the IME picker. A null item and a sound
     * not in the DOWNLOADED state are ignored.
     */
    private CustomSoundListAdapter.ItemClickListener itemClickListener = new CustomSoundListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return;
            }

            final CustomSoundBean selectedItem = soundAdapter.getItem(position);
            if (selectedItem == null || selectedItem.state != CustomSoundBean.DOWNLOADED) {
                return;
            }
            // Delete mode refuses theme sounds and the sound in use, each with a toast. Otherwise
            // the row is deleted through the DAO, removed from soundList, and the adapter is given
            // the trimmed list.
            if (mode == 1) {
                if (selectedItem.soundType == CustomSoundBean.THEME_TYPE) {
                    ToastUtils2.show(context, R.string.custom_sound_cant_del);
                    return;
                }
                if (selectedItem.isUsed) {
                    ToastUtils2.show(context, R.string.custom_sound_check_cant_del);
                    return;
                }
                soundDao.deleteSound(selectedItem);
                soundList.remove(selectedItem);
                soundAdapter.updateDatas(soundList);
            } else {
                // With the sound switch off, no sound is applied: a dialog offers to turn the
                // switch on, and the tap returns either way, so the user must tap again
                // afterwards. Under RTL the two actions sit on the opposite buttons, making "Turn
                // on" the negative button and "Not now" the positive one.
                if (!KeyboardProperties.IsSoundOpen.getValue()) {
                    if (DeviceUtils.isRtlLanguage()) {
                        new FullScreenDialog.AlertDialogBuilder(LocalSoundActivity.this)
                                .setCancelable(true)
                                .setTitle("Sound switch is not turned")
                                .setNegativeButton("Turn on", new Runnable() {
                                    @Override
                                    public void run() {
                                        // Re-reads the switch when the button is pressed. If it is
                                        // still off and the ringer is silent, a toast warns first;
                                        // the switch is then set to the opposite of what was read,
                                        // which turns it on in the normal case.
                                        boolean isOpen = KeyboardProperties.IsSoundOpen.getValue();
                                        if (!isOpen && soundPlayer.isRingerSilent()) {
                                            ToastUtils2.show(getApplicationContext(), R.string.system_silent_tips);
                                        }
                                        KeyboardProperties.IsSoundOpen.setValueAndApply(!isOpen);
                                    }
                                })
                                .setPositiveButton("Not now", new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                })
                                .create();
                    } else {
                        new FullScreenDialog.AlertDialogBuilder(LocalSoundActivity.this)
                                .setCancelable(true)
                                .setTitle("Sound switch is not turned")
                                .setNegativeButton("Not now", new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                })
                                .setPositiveButton("Turn on", new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same toggle as the RTL branch's "Turn on" action.
                                        boolean isOpen = KeyboardProperties.IsSoundOpen.getValue();
                                        if (!isOpen && soundPlayer.isRingerSilent()) {
                                            ToastUtils2.show(getApplicationContext(), R.string.system_silent_tips);
                                        }
                                        KeyboardProperties.IsSoundOpen.setValueAndApply(!isOpen);
                                    }
                                })
                                .create();
                    }
                    return;
                }
                // A visible keyboard is first toggled closed, and the background task toggles it
                // open when it finds it hidden. The message is sent with zero delay, so it is
                // handled on the handler's thread rather than inside the background task.
                if (InputMethodUtils.isKeyboardVisible()) {
                    InputMethodUtils.toggleKeyboard(context);
                }
                BackgroundExecutor2.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!InputMethodUtils.isKeyboardVisible()) {
                            InputMethodUtils.toggleKeyboard(context);
                        }
                        handler.removeMessages(messageCode);
                        Message message = handler.obtainMessage(messageCode);
                        message.obj = selectedItem;
                        handler.sendMessageDelayed(message, 0);
                    }
                });
            }
        }
    };

    /**
     * Bound to the thread that creates the activity, so applySound and the event post run there
     * even though the message is sent from BackgroundExecutor2. handleMessage drops other queued
     * apply messages first. Once the keyboard is visible it posts a refresh event and applies the
     * sound with isOpenWhenFail true; otherwise it tries again in 200 ms.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageCode) {
                removeMessages(messageCode);
                if (InputMethodUtils.isKeyboardVisible()) {
                    EventBus.getDefault().post(new KeyboardRefreshEvent(true));
                    applySound((CustomSoundBean) msg.obj, true);
                } else {
                    // 重试时保留待应用的音效
                    sendMessageDelayed(obtainMessage(messageCode, msg.obj), 200);
                }
            }
        }
    };

    /**
     * The sound manager, RTL flag and DAO must be set before initHeadView and loadSounds run.
     * initHeadView also finds soundGrid, which loadSounds then fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_sound_layout);
        context = this;
        soundPlayer = SoundManager.getInstance();
        isRtl = DeviceUtils.isRtlLanguage();
        soundDao = DbManager2.getCustomSoundDao();
        initHeadView();
        loadSounds();
    }

    /**
     * Both header buttons hide the keyboard before acting. The menu container shows the popup in
     * list mode and returns to list mode otherwise, so in delete mode it acts as "done". Sound
     * effects are turned off on the grid, so taps play no system click sound.
     */
    private void initHeadView() {
        initMenu();
        ViewStub viewStub = (ViewStub) findViewById(R.id.headview);
        viewStub.setLayoutResource(isRtl ? R.layout.setting_head_view_ar : R.layout.setting_head_view);
        View headView = viewStub.inflate();
        TextView title = headView.findViewById(R.id.tv_title);
        title.setText(R.string.local_sound);
        headView.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        menuIcon = headView.findViewById(R.id.iv_menu);
        menuIcon.setVisibility(View.VISIBLE);
        headView.findViewById(R.id.mrl_menu_contianer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (mode == 0) {
                    showMenu();
                } else {
                    switchMode(0);
                }
            }
        });
        soundGrid = (GridView) findViewById(R.id.gv_sound);
        soundGrid.setClipToPadding(false);
        soundGrid.setSoundEffectsEnabled(false);
    }

    /**
     * Returns whether the keyboard was visible just before the hide request.
     */
    private boolean hideKeyboard() {
        boolean isKeyboardShow = InputMethodUtils.isKeyboardVisible();
        InputMethodUtils.hideKeyboard(this, getWindow().getDecorView().getWindowToken());
        return isKeyboardShow;
    }

    /**
     * Reuses the theme menu layout with its share entry hidden. The delete entry switches to
     * delete mode 200 ms later through the handler, and switchMode dismisses the popup, which is
     * still showing then.
     */
    private void initMenu() {
        final View convertView = LayoutInflater.from(this).inflate(R.layout.my_theme_menu, null);
        if (menuPopup == null) {
            menuPopup = new PopupWindow(convertView);
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
            menuPopup.setOutsideTouchable(true);
            menuPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            menuPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            menuPopup.setAnimationStyle(isRtl ? R.style.MyThemeMenuAnim_Ar : R.style.MyThemeMenuAnim);
        }
        convertView.findViewById(R.id.my_theme_menu_share).setVisibility(View.GONE);
        convertView.findViewById(R.id.my_theme_menu_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchMode(1);
                    }
                }, 200);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 切换模式
     * @param newMode 模式0:列表模式 1:删除模式
     * @return 是否关闭了菜单或切换了模式
     */
    private boolean switchMode(int newMode) {
        // Returns true when it dismissed the popup or changed the mode, and onKeyDown uses that to
        // decide whether back was consumed. For example, back in delete mode returns true, while
        // back in list mode with the popup hidden returns false and the activity closes.
        boolean isSwitchSucc = false;
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
            isSwitchSucc = true;
        }
        if (this.mode != newMode) {
            switch (newMode) {
                case 0:
                    menuIcon.setImageResource(R.drawable.icon_menu);
                    break;
                case 1:
                    menuIcon.setImageResource(R.drawable.my_theme_ok);
                    break;
            }
            this.mode = newMode;
            soundAdapter.setMode(mode);
            soundAdapter.notifyDataSetChanged();
            isSwitchSucc = true;
        }
        return isSwitchSucc;
    }

    /**
     * Opens the popup 34 dp above the menu icon's bottom edge, and in LTR also shifts it 56 dp
     * left; the direction is read from DeviceUtils at call time rather than from isRtl.
     */
    private void showMenu() {
        if (menuPopup != null) {
            int offset = DisplayUtils.dpToPx(this, 34);
            if (DeviceUtils.isRtlLanguage()) {
                menuPopup.showAsDropDown(menuIcon, 0, -offset);
            } else {
                int offsetX = DisplayUtils.dpToPx(this, 56);
                menuPopup.showAsDropDown(menuIcon, -offsetX, -offset);
            }
        }
    }

    /**
     * The list is sorted with CustomSoundComparator before it reaches the adapter. The scroll
     * listener hides the keyboard on a scroll in either direction.
     */
    private void loadSounds() {
        soundList = soundDao.findCompletedSounds();
        Collections.sort(soundList, new CustomSoundComparator());
        soundAdapter = new CustomSoundListAdapter(context, soundList);
        soundAdapter.setOnItemClickListener(itemClickListener);
        soundGrid.setAdapter(soundAdapter);
        soundGrid.setSoundEffectsEnabled(false);
        soundGrid.setOnScrollListener(new ListScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                hideKeyboard();
            }
            @Override
            public void onScrollUp() {
                hideKeyboard();
            }
        });
    }

    /**
     * Ignores a null sound, a missing adapter, and a sound the loader is already loading, so
     * repeated taps do not start a second load. A sound already marked used only triggers a
     * refresh event carrying isOpenWhenFail. Otherwise every isUsed flag in soundList is cleared,
     * the DAO records the new used sound, the grid is refreshed and the loader starts. This method
     * itself never sets sound.isUsed.
     */
    public void applySound(CustomSoundBean sound, boolean isOpenWhenFail) {
        if (soundAdapter != null && sound != null) {
            CustomSoundLoader loader = CustomSoundLoader.getInstance();
            if (loader.isLoading(sound)) {
                return;
            }
            if (sound.isUsed) {
                EventBus.getDefault().post(new KeyboardRefreshEvent(false, isOpenWhenFail));
                return;
            }
            for (CustomSoundBean s : soundList) {
                if (s.isUsed) {
                    s.isUsed = false;
                }
            }
            soundDao.setUsedSound(sound);
            soundAdapter.updateDatas(soundList);
            loader.load(sound, isOpenWhenFail);
        }
    }

    /**
     * Back first closes the popup or leaves delete mode; default handling runs only when
     * switchMode reports no change.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && closeMenuIfShown()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * super.onBackPressed ends in finish, and both paths apply the slide-down exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_down_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_down_out);
    }

    /**
     * Drops queued apply messages and any delayed switch to delete mode, so neither runs after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * switchMode dereferences soundAdapter, so back is not consumed until loadSounds has created
     * it.
     */
    private boolean closeMenuIfShown() {
        if (soundAdapter != null) {
            return switchMode(0);
        }
        return false;
    }

}
