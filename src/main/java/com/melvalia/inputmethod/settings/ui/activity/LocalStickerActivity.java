/*
 * Lists the stickers stored in the database, sorted with StickerComparator, and lets the user
 * remove downloaded ones. onCreate must call initHeader before loadStickers, because loadStickers
 * puts its adapter into the RecyclerView that initHeader looks up. The header menu button and the
 * popup's delete entry switch a shared mode field between 0 (normal) and 1 (delete) through
 * setMode, which keeps the header icon and the adapter in step. In mode 1 a tap on a downloaded
 * sticker clears it through ThirdStickerManager and drops it from the list. The back key first
 * closes the popup or leaves delete mode, and only exits when neither applies.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.expression.ThirdStickerManager;
import com.melvalia.inputmethod.settings.ui.adapter.StickerAdapter;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.settings.ui.sort.StickerComparator;
import com.melvalia.inputmethod.settings.ui.listener.ItemMoveCallback;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.MainThreadHandler;
import com.hitap.inputmethod.R;

import java.util.Collections;
import java.util.List;

public class LocalStickerActivity extends BaseActivity{
    private static final String TAG = "LocalStickerActivity";

    private Context context;
    private boolean isRtl;

    private List<StickerBean> stickers;
    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private ImageView menuIcon;
    private StickerComparator comparator;
    private PopupWindow menuPopup;

    //模式: 0 普通, 1 删除
    private int mode;

    /**
     * Built once in loadStickers from an ItemMoveCallback around the adapter, so the list's touch
     * gestures are handled by that callback.
     */
    private ItemTouchHelper touchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_sticker_layout);
        context = this;
        isRtl = DeviceUtils.isRtlLanguage();
        initHeader();
        loadStickers();
    }

    private void initHeader() {
        initMenuPopup();
        ViewStub viewStub = (ViewStub) findViewById(R.id.headview);
        // Chooses the right-to-left header layout when DeviceUtils reports an RTL language, using
        // the isRtl value set just before in onCreate.
        viewStub.setLayoutResource(isRtl ? R.layout.setting_head_view_ar : R.layout.setting_head_view);
        View headView = viewStub.inflate();
        ((TextView) headView.findViewById(R.id.tv_title)).setText(R.string.local_sticker);
        headView.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        menuIcon = (ImageView)headView.findViewById(R.id.iv_menu);
        menuIcon.setVisibility(View.VISIBLE);
        headView.findViewById(R.id.mrl_menu_contianer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // In normal mode the button opens the menu popup; in delete mode the same button
                // goes back to normal mode.
                if (mode == 0) {
                    showMenuPopup();
                } else {
                    setMode(0);
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_sticker);
        // Turning off padding clipping lets the list draw into the RecyclerView's padding while it
        // scrolls.
        recyclerView.setClipToPadding(false);
    }

    /**
     * Returns whether the keyboard was visible before the hide request, read before the request is
     * made.
     */
    private boolean hideKeyboard() {
        final boolean isKeyboardVisible = InputMethodUtils.isKeyboardVisible();
        InputMethodUtils.hideKeyboard(context, getWindow().getDecorView().getWindowToken());
        return isKeyboardVisible;
    }

    private void initMenuPopup() {
        // A new popup view is inflated on every call, but the PopupWindow is built from it only
        // the first time; the click wiring below always goes to the newest view.
        View popupView = LayoutInflater.from(this).inflate(R.layout.my_theme_menu, null);
        if (menuPopup == null) {
            menuPopup = new PopupWindow(popupView);
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
            menuPopup.setOutsideTouchable(true);
            menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setAnimationStyle(isRtl ? R.style.MyThemeMenuAnim_Ar : R.style.MyThemeMenuAnim);
        }
        // The shared menu layout has a share entry that this screen hides, so delete is the only
        // action offered.
        popupView.findViewById(R.id.my_theme_menu_share).setVisibility(View.GONE);
        popupView.findViewById(R.id.my_theme_menu_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch to delete mode runs 200 ms after the click on the main thread;
                // setMode also dismisses the still-open popup.
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setMode(1);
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
     * Returns true if it did anything: the popup was dismissed, the mode changed, or both. For
     * example, calling setMode(0) while already in mode 0 with the popup closed returns false.
     * This needs adapter to be set, so it must not run before loadStickers.
     */
    private boolean setMode(int mode) {
        boolean result = false;
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
            result = true;
        }
        if (this.mode != mode) {
            switch (mode) {
                case 0: menuIcon.setImageResource(R.drawable.icon_menu); break;
                case 1: menuIcon.setImageResource(R.drawable.my_theme_ok); break;
            }
            this.mode = mode;
            // The adapter gets the new mode and then redraws every row.
            adapter.setMode(this.mode);
            adapter.notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    private void showMenuPopup() {
        if (menuPopup!=null){
            // 34 dp converted to pixels; the popup is raised by this amount so that it covers the
            // menu icon.
            final int offset = DisplayUtils.dpToPx(this, 34.0F);
            if (DeviceUtils.isRtlLanguage()) {
                menuPopup.showAsDropDown(menuIcon, 0, -offset);
            } else {
                // For left-to-right layouts the popup is also moved 56 dp to the left, so it opens
                // toward the screen content and not past the right edge.
                menuPopup.showAsDropDown(menuIcon,  - DisplayUtils.dpToPx(this, 56.0F), -offset);
            }
        }
    }

    private void loadStickers() {
        stickers = DbManager2.getInstance().getAllStickers();
        if (comparator == null) {
            comparator = new StickerComparator();
        }
        // Sorts the list in place; the same list object is handed to the adapter, so later
        // removals from it act on the shown data.
        Collections.sort(stickers, comparator);
        if (adapter == null) {
            // The first call builds the adapter, the layout manager and the touch helper; later
            // calls only swap in the freshly loaded list.
            adapter = new StickerAdapter(context, stickers, true);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(itemClickListener);

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ItemMoveCallback callback = new ItemMoveCallback(adapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        } else {
            adapter.setStickers(stickers);
            adapter.notifyDataSetChanged();
        }
    }

    private StickerAdapter.OnStickerClickListener itemClickListener = new StickerAdapter.OnStickerClickListener() {
        @Override
        public void onItemClick(View view, Object data) {
            // When this call returns true, the tap is consumed and nothing else happens.
            if (InputMethodUtils.openImeSelectionIfNotDefault(context)) {
                return ;
            }
            if (data == null || !(data instanceof StickerBean)) {
                return ;
            }
            StickerBean stickerBean = (StickerBean) data;
            // Only downloaded stickers can be removed, and only in delete mode; other taps do
            // nothing.
            if (stickerBean.state == StickerBean.DOWNLOADED && mode == 1) {
                ThirdStickerManager.getInstance().clearSticker(stickerBean);
                // Removes the tapped object from the same list the adapter holds, and then redraws
                // every row.
                stickers.remove(data);
                adapter.setStickers(stickers);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed when closeMenuMode dismissed the popup or left delete mode;
        // otherwise the default handling runs and leads to onBackPressed.
        return keyCode == KeyEvent.KEYCODE_BACK && closeMenuMode() || super.onKeyDown(keyCode, event);
    }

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

    private boolean closeMenuMode() {
        // Returns false before loadStickers has built the adapter, so setMode never runs without
        // an adapter.
        return adapter != null && setMode(0);
    }
}
