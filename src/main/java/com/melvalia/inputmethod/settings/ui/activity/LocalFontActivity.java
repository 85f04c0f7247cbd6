/*
 * Lists the installed fonts in a grid and lets the user either apply one to the keyboard or, in
 * delete mode, remove it. onCreate loads fonts from the font DAO, adds the two built-in entries,
 * sorts them and binds the adapter. Taps go through itemClickListener, which either deletes the
 * font or calls applyFont. A downloaded font is applied at once, and the handler then polls every
 * 200 ms until the keyboard is visible before posting an update and applying again. A built-in
 * font instead schedules an app restart after one second. The header menu and the back key move
 * the mode field between list (0) and delete (1) through switchMode.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

import com.melvalia.inputmethod.db.CustomFontDao;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.event.ViewUpdateEvent;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutSet;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontAdapter2;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontComparator;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.widget.ProgressDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.FontLayoutFactroy;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalFontActivity extends BaseActivity {

    private static final String TAG = "LocalFontActivity";

    /**
     * Static, so the scaled unit is computed once when the class loads and shared by every
     * instance; initHeadView uses three units as the top margin of the support tip, e.g. a unit of
     * 2 gives a margin of 6.
     */
    private static int dimenUnit = KeyboardLayout.getInstance().scaleHeight(1);
    private Context context;
    private PopupWindow menuPopup;
    private ImageView menuIcon;

    private GridView fontGrid;
    private CustomFontDao fontDao;
    private List<CustomFontBean> fontList;
    private CustomFontAdapter2 fontAdapter;
    private ProgressDialog restartDialog;
    private boolean isRtl;

    /**
     * 1 : 删除模式
     * 0 : 列表模式
     */
    private int mode;
    /**
     * Shared by the delayed apply message and the handler that consumes it; handleMessage removes
     * any other queued message with this code before acting, so taps in quick succession collapse
     * into one apply.
     */
    private final int messageCode = 2;

    /**
     * Created without a Looper, so it binds to the thread that constructs the activity and
     * handleMessage runs there. When the keyboard is visible it posts a view update and applies
     * the font carried in msg.obj; otherwise it queues another message with the same code 200 ms
     * later, polling until the keyboard shows.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageCode) {
                removeMessages(messageCode);
                if (InputMethodUtils.isKeyboardVisible()) {
                    EventBus.getDefault().post(new ViewUpdateEvent(false, false));
                    applyFont((CustomFontBean) msg.obj);
                } else {
                    sendEmptyMessageDelayed(messageCode, 200);
                }
            }
        }
    };

    /**
     * The order of checks matters. A tap while the keyboard is visible only toggles the keyboard,
     * and a tap while this IME is not the default only opens the IME picker; in either case the
     * tap does nothing else and must be repeated. Non-font items and fonts not in the DOWNLOADED
     * state are ignored.
     */
    private CustomFontAdapter2.ItemClickListener itemClickListener = new CustomFontAdapter2.ItemClickListener() {
        @Override
        public void onItemClick(View view, final Object item) {
            if (InputMethodUtils.isKeyboardVisible()) {
                InputMethodUtils.toggleKeyboard(context);
                return;
            }
            if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return;
            }

            if (item == null || !(item instanceof CustomFontBean)) {
                return;
            }
            final CustomFontBean font = (CustomFontBean) item;
            if (font.state == CustomFontBean.DOWNLOADED) {
                // Delete mode refuses the built-in system and default entries and the font
                // currently in use, each with a toast. Any other font is reset through
                // TypefaceManager, dropped from fontList, and the grid is rebuilt from the trimmed
                // list.
                if (mode == 1) {
                    if (font.fontType == CustomFontBean.FONT_SYSTEM_TYPE || font.fontType == CustomFontBean.FONT_DEFAULT_TYPE) {
                        ToastUtils2.show(context, R.string.custom_font_cant_del);
                        return;
                    }
                    if (font.isUsed) {
                        ToastUtils2.show(context, R.string.custom_font_check_cant_del);
                        return;
                    }
                    TypefaceManager.resetFont(font);
                    fontList.remove(font);
                    fontAdapter.setFonts(fontList);
                    fontAdapter.notifyDataSetChanged();
                } else {
                    // The font is applied on the main thread. Only on success is the keyboard
                    // shown and an apply message queued 200 ms later, which waits for the keyboard
                    // to become visible.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (applyFont(font)) {
                                showKeyboardIfHidden();
                                android.os.Message message = handler.obtainMessage();
                                message.what = messageCode;
                                message.obj = font;
                                handler.sendMessageDelayed(message, 200);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * The DAO and RTL flag must be set before initHeadView and loadFonts, which read them.
     * initHeadView must also run first because it looks up fontGrid, which loadFonts then attaches
     * the adapter to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_font_layout);
        context = this;
        fontDao = DbManager2.getCustomFontDao();
        isRtl = DeviceUtils.isRtlLanguage();
        initHeadView();
        loadFonts();
    }

    /**
     * initMenu runs first so menuPopup exists before any tap can reach showMenu or switchMode. The
     * menu container button shows the popup in list mode and returns to list mode otherwise, so in
     * delete mode the same button acts as "done".
     */
    private void initHeadView() {
        initMenu();
        ViewStub viewStub = (ViewStub) findViewById(R.id.headview);
        viewStub.setLayoutResource(isRtl ? R.layout.setting_head_view_ar : R.layout.setting_head_view);
        View headView = viewStub.inflate();
        TextView title = headView.findViewById(R.id.tv_title);
        title.setText(R.string.local_font);
        headView.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        menuIcon = headView.findViewById(R.id.iv_menu);
        menuIcon.setVisibility(View.VISIBLE);
        headView.findViewById(R.id.mrl_menu_contianer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    showMenu();
                } else {
                    switchMode(0);
                }
            }
        });
        fontGrid = (GridView) findViewById(R.id.gv_font);
        fontGrid.setClipToPadding(false);
        TextView tipTv = (TextView) findViewById(R.id.support_tips);
        LinearLayout.LayoutParams tipLp = (LinearLayout.LayoutParams) tipTv.getLayoutParams();
        tipLp.setMargins(0, 3 * dimenUnit, 0, 0);
    }

    /**
     * The popup reuses the theme menu layout with its share entry hidden. The delete entry
     * switches to delete mode 200 ms later on the handler, and switchMode itself dismisses the
     * popup, which is still showing at that point.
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

    /**
     * 切换模式
     * @param newMode 模式0:列表模式 1:删除模式
     * @return 是否关闭了菜单或切换了模式
     */
    private boolean switchMode(int newMode) {
        // Returns true if either the popup was showing (and is now dismissed) or the mode changed.
        // For example, back in delete mode with no popup returns true through the mode change,
        // while back in list mode with no popup returns false, so the activity closes.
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
            fontAdapter.setMode(mode);
            fontAdapter.notifyDataSetChanged();
            isSwitchSucc = true;
        }
        return isSwitchSucc;
    }

    /**
     * Drops the popup 34 dp above the menu icon's bottom edge, and in LTR also shifts it 56 dp to
     * the left; the direction is read from DeviceUtils at call time rather than from isRtl.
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
     * Builds fontList from completed fonts and appends the Roboto and default entries when
     * contains finds them absent. The used font recorded in the DAO then wins: every other entry's
     * isUsed flag is cleared, but only when that used font is itself in the list. Sorting happens
     * after the appends, so the comparator alone decides where the built-in entries appear.
     */
    private void loadFonts() {
        CustomFontBean defaultRobotoFont = fontDao.findOrCreateRobotoFont();
        fontList = fontDao.findCompletedFonts();
        if (fontList != null && !fontList.contains(defaultRobotoFont)) {
            fontList.add(defaultRobotoFont);
        }
        CustomFontBean defaultReSetFont = fontDao.findOrCreateDefaultFont();
        if (fontList != null && !fontList.contains(defaultReSetFont)) {
            fontList.add(defaultReSetFont);
        }
        //以数据库中的used字体为准，清除其他字体的选中状态
        CustomFontBean used = fontDao.findUsedFont();
        if (used != null && fontList.contains(used)) {
            for (CustomFontBean font : fontList) {
                if (font.fontId != used.fontId) {
                    font.isUsed = false;
                }
            }
        }
        Collections.sort(fontList, new CustomFontComparator());
        fontAdapter = new CustomFontAdapter2(context, fontList, true);
        fontAdapter.setItemClickListener(itemClickListener);
        fontGrid.setAdapter(fontAdapter);
    }

    /**
     * Hides the keyboard whenever the screen leaves the foreground, so a keyboard opened by the
     * apply path does not stay up after the screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * Toggles only when hidden, because toggling a visible keyboard would close it.
     */
    private void showKeyboardIfHidden() {
        if (InputMethodUtils.isKeyboardVisible()) {
            return;
        }
        InputMethodUtils.toggleKeyboard(LocalFontActivity.this);
    }

    private void hideKeyboard() {
        InputMethodUtils.isKeyboardVisible();
        InputMethodUtils.hideKeyboard(this, getWindow().getDecorView().getWindowToken());
    }

    /**
     * Returns true only when the code reaches the refresh at the end; the caller then shows the
     * keyboard and queues the delayed apply. It returns false for a null font or a missing
     * adapter, and for a font already marked used, after posting a view update. It also returns
     * false when a built-in typeface was set, since that path schedules an app restart instead. If
     * setting a built-in typeface fails, it falls through to the refresh and returns true. The DAO
     * is told of the new used font before the typeface changes.
     */
    public boolean applyFont(CustomFontBean font) {
        if (fontAdapter != null && font != null) {
            if (font.isUsed) {
                EventBus.getDefault().post(new ViewUpdateEvent(false, false));
                return false;
            }
            for (CustomFontBean f : fontList) {
                if (f.isUsed) {
                    f.isUsed = false;
                }
            }
            fontDao.setUsedFont(font);
            if (font.fontType == CustomFontBean.FONT_DEFAULT_TYPE) {
                // Built-in entries also store a font type in keyboard properties: 0 for the
                // default entry here, 1 for the system entry below.
                KeyboardProperties.SettingsFontType.setValueAndApply(0);
                boolean setSucc = TypefaceManager.getInstance().setTypeface(Typeface.DEFAULT);
                if (setSucc) {
                    showRestartDialog();
                    return false;
                }
            } else if (font.fontType == CustomFontBean.FONT_SYSTEM_TYPE) {
                KeyboardProperties.SettingsFontType.setValueAndApply(1);
                boolean setSucc = TypefaceManager.getInstance().setTypefaceFromAsset("Roboto-Regular.ttf");
                if (setSucc) {
                    showRestartDialog();
                    return false;
                }
            } else {
                // File fonts load from font.fontDir, and the keyboard layout set is then notified
                // of a theme change.
                TypefaceManager.getInstance().setTypefaceFromFile(font.fontDir);
                KeyboardLayoutSet.onKeyboardThemeChanged();
            }

            fontAdapter.setFonts(fontList);
            fontAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new ViewUpdateEvent(false, false));
            return true;
        }
        return false;
    }

    /**
     * Builds a loading dialog that cannot be cancelled, then after 1000 ms reloads typefaces and
     * relaunches the app from its launch intent with FLAG_ACTIVITY_CLEAR_TASK. The relaunch
     * runnable lives on handler, so onDestroy's removeCallbacksAndMessages cancels it if the
     * activity is destroyed within that second.
     */
    private void showRestartDialog() {
        restartDialog = new ProgressDialog.Builder(this)
                .setMessage(R.string.replace_font_restart)
                .setLoading(true)
                .setCancelable(false)
                .create();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FontLayoutFactroy.reloadTypefaces();
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launchIntent);
                }
            }
        }, 1000);
    }

    /**
     * Back first closes the popup or leaves delete mode; only when switchMode reports no change
     * does back fall through to the default handling.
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
     * Clears every pending apply message, delayed mode switch and restart runnable from the
     * handler, and dismisses the restart dialog if one was built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (restartDialog != null) {
            restartDialog.dismiss();
        }
    }

    /**
     * switchMode dereferences the adapter, so the back key is not consumed before loadFonts has
     * created it.
     */
    private boolean closeMenuIfShown() {
        if (fontAdapter != null) {
            return switchMode(0);
        }
        return false;
    }

}
