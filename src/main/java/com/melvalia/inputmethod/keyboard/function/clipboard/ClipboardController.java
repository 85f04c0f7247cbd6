/*
 * Runs the clipboard panel. It shows stored clips in a staggered grid, keeps the grid in step with
 * DbClipboardHistory, and routes taps, long presses and button drags to a FunctionActionListener.
 * attach registers for clip changes and loads the list, and reset or destroy unregisters, so the
 * two are meant to be paired. Pressing a bottom button starts a drag carrying a ClipboardBottomOp,
 * and dropping it on a card comes back through onOperation with that card's text. A long press
 * opens ClipOpDialog for delete or pin. showClearDialog removes unpinned clips. Each path updates
 * the database, then reloads or re-sorts the adapter.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.melvalia.inputmethod.clipboard.DbClipboardHistory;
import com.melvalia.inputmethod.keyboard.function.FunctionActionListener;
import com.melvalia.inputmethod.keyboard.function.FunctionSubPanel;
import com.melvalia.inputmethod.keyboard.function.FunctionThemeProvider;
import com.melvalia.inputmethod.keyboard.function.clipboard.dialog.AddClipPopup;
import com.melvalia.inputmethod.keyboard.function.clipboard.dialog.ClearClipboardDialog;
import com.melvalia.inputmethod.keyboard.function.clipboard.dialog.ClipDragShadowBuilder;
import com.melvalia.inputmethod.keyboard.function.clipboard.dialog.ClipOpDialog;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.stats.cache.ItemStatistics;
import com.melvalia.inputmethod.util.ViewClickUtil;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.hitap.inputmethod.R;

import java.util.List;

public class ClipboardController implements ClipboardManager.OnPrimaryClipChangedListener, View
        .OnTouchListener, ClipAdapter.ClipActionListener, FunctionSubPanel, BaseRecyclerAdapter.OnItemClickListener,
        BaseRecyclerAdapter.OnItemLongClickListener {
    private ImageView searchButton;
    private ImageView translateButton;
    private ImageView splitButton;

    private Context context;
    private View rootView;
    private View anchorView;
    private final SharedPreferences preferences;
    private FunctionActionListener callback = FunctionActionListener.NO_OP;
    private ClipOpDialog opDialog;
    private AddClipPopup addPopup;
    private final RecyclerView recyclerView;
    private ClipAdapter adapter;
    private ClearClipboardDialog clearDialog;


    public ClipboardController(View viewRoot, View anchorView, FunctionActionListener listener) {

        this.rootView = viewRoot;
        this.context = viewRoot.getContext();
        this.anchorView = anchorView;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // 初始化view
        this.callback = listener;
        this.searchButton = (ImageView) viewRoot.findViewById(R.id.bt_search);
        this.translateButton = (ImageView) viewRoot.findViewById(R.id.bt_translate);
        this.splitButton = (ImageView) viewRoot.findViewById(R.id.bt_split);

        // All three buttons share this class's onTouch, which picks the op from the view that was
        // touched.
        ViewClickUtil.setTouchListeners(this, splitButton, searchButton, translateButton);

        // init adapter
        adapter = new ClipAdapter(context, null);
        // The adapter calls back here for drops (onOperation), taps and long presses.
        adapter.setActionListener(this);
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);

        recyclerView = (RecyclerView) viewRoot.findViewById(R.id.clipboard_view);
        // Two columns in portrait and four in landscape, fixed when the controller is built.
        int columnCount = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * 用theme来适应初始化背景和色彩
     */
    @Override
    public void applyTheme(@NonNull FunctionThemeProvider provider) {

        searchButton.setImageDrawable(
                provider.getIconDrawable("ICON_CLIPBOARD_SEARCH", "ICON"));
        splitButton.setImageDrawable(
                provider.getIconDrawable("ICON_CLIPBOARD_SPLIT", "ICON"));
        translateButton.setImageDrawable
                (provider.getIconDrawable("ICON_CLIPBOARD_TRANSLATION", "ICON"));
        adapter.applyTheme(provider);
    }

    /**
     * 当attach时恢复状态
     */
    public void attach() {

        // Once registered, any clip change reported later triggers onPrimaryClipChanged and
        // another reload.
        DbClipboardHistory.getInstance().addListener(this);
        // load data
        reloadClips();
    }

    /**
     * 重新加载clips
     */
    private void reloadClips() {
        List<ClipString> clips = DbClipboardHistory.getInstance().getAll();
        adapter.setClips(clips);
    }

    public void showClearDialog() {
        clearDialog = new ClearClipboardDialog(context);
        // Only the confirm button runs this callback; it removes unpinned clips and reloads, so
        // pinned ones remain.
        clearDialog.setConfirmListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DbClipboardHistory.getInstance().clearUnpinned();
                reloadClips();
            }
        });

        // update dialog position
        int[] pos = new int[2];
        recyclerView.getLocationInWindow(pos);
        // Centres the dialog on the list. With the list top at 800 px, list height 600 and dialog
        // height 200, y = 800 + 300 - 100 = 1000, used as a top offset because the dialog has top
        // gravity.
        int y = pos[1] + recyclerView.getHeight() / 2 - clearDialog.getHeight() / 2;
        clearDialog.setY(y);

        clearDialog.show(recyclerView.getWindowToken());
    }

    @Override
    public boolean handleBack() {
        dismissPopups();
        // Returns false whether or not a popup was open.
        return false;
    }

    /**
     * 收起剪切板
     */
    @Override
    public void collapse() {
        callback.onClipboardAction(0, null, 1);
    }

    @Override
    public void reset() {
        dismissPopups();
        // No clip-change reloads happen until attach is called again.
        DbClipboardHistory.getInstance().removeListener(this);
    }

    @Override
    public void destroy() {
        reset();
    }

    /**
     * 主板剪切内容变化时
     */
    @Override
    public void onPrimaryClipChanged() {
        reloadClips();
        LogUtils.d("clipboard primary clip change");
    }

    @Override
    public void onItemClick(View view, int position) {
        // A null item is ignored. Otherwise the tap is recorded in statistics and the clip's text
        // is committed as typed input.
        ClipString data = (ClipString) adapter.getItem(position);
        if (data != null) {
            String str = data.str;
            ItemStatistics.getInstance().recordItem(103, str);
            callback.onTextCommit(str);
        }
    }

    @Override
    public boolean onItemLongClick(View view, final int position) {
        // The item and position are captured now, but they are used only when a dialog button is
        // pressed, and the list may have changed by then.
        final ClipString item = (ClipString) adapter.getItem(position);
        opDialog = new ClipOpDialog(context, item.pinned);

        opDialog.setListener(new ClipOpDialog.Listener() {
            @Override
            public void onDelete() {
                // The item leaves the database first, then the adapter. If the list was reloaded
                // since the long press, it is reloaded again instead.
                DbClipboardHistory.getInstance().removeClip(item);
                if (adapter.getItem(position) == item) {
                    adapter.removeItem(position);
                } else {
                    reloadClips();
                }
            }

            @Override
            public void onPinToggle(boolean pinned) {

                // The dialog passes in the state it was opened with, so the new state is the
                // opposite of it.
                item.pinned = !pinned;

                // Re-sorting moves the item into or out of the pinned block before the grid
                // redraws; the item is then written back through addClip.
                adapter.sortClips();
                adapter.notifyDataSetChanged();

                DbClipboardHistory.getInstance().addClip(item);
            }
        });

        int[] pos = new int[2];
        recyclerView.getLocationInWindow(pos);
        // Centred the same way as the clear dialog; the op dialog measures its own height, so the
        // offset is in real pixels.
        int y = pos[1] + recyclerView.getHeight() / 2 - opDialog.getHeight() / 2;
        opDialog.setY(y);

        opDialog.show(recyclerView.getWindowToken());

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ClipboardBottomOp op = null;
        if (v == searchButton) {
            op = ClipboardBottomOp.SEARCH;
        } else if (v == translateButton) {
            op = ClipboardBottomOp.TRANSLATE;
        } else if (v == splitButton) {
            op = ClipboardBottomOp.SPLIT;
        }

        // Only the touch-down starts the drag, and the op travels as local state to the adapter's
        // drop handler.
        if (op != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            v.startDrag(null, new ClipDragShadowBuilder(v), op, 0);
        }

        // Returning false leaves the event unconsumed, so the view's other touch handling still
        // runs.
        return false;
    }

    @Override
    public void onOperation(ClipboardBottomOp type, String content) {
        // The action stays -1 only if the op matches no case, and then nothing is sent.
        int action = -1;
        switch (type) {
            case SEARCH:
                action = 21;
                ItemStatistics.getInstance().recordItem(3, content);
                break;
            case SPLIT:
                action = 1;
                DailyStatistics.getInstance().recordPv(207);
                break;
            case TRANSLATE:
                action = 20;
                break;
        }

        if (action != -1) {
            callback.onClipboardAction(action, content, 2);
        }
    }

    public void showAddPopup() {
        // A new popup is made on each call, and dismissPopups reaches only the most recent one.
        addPopup = new AddClipPopup(anchorView, context);
        addPopup.show();
    }

    private void dismissPopups() {
        // Each popup is checked for being shown first, so with nothing open this does nothing.
        if (addPopup != null && addPopup.isShowing()) {
            addPopup.hide();
        }
        if (opDialog != null && opDialog.getDialog().isShowing()) {
            opDialog.dismiss();
        }
        if (clearDialog != null && clearDialog.getDialog().isShowing()) {
            clearDialog.dismiss();
        }
    }

    public void onHide() {
        dismissPopups();
    }
}
