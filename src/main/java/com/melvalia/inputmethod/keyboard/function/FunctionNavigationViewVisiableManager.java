/*
 * Switches the function navigation bar between its clipboard, split-sentence and search layouts.
 * Each switch sets all ten of its views either GONE or VISIBLE through ViewClickUtil. After each
 * switch it reports the chosen mode to one FunctionNavigationShowListener, so a second object,
 * such as ClipboardViewVisiableManager, can switch the content area to match. The listener is
 * called last, after the bar's own views are set.
 */
package com.melvalia.inputmethod.keyboard.function;

import android.view.View;
import android.widget.CheckBox;

import com.melvalia.inputmethod.util.ViewClickUtil;

public class FunctionNavigationViewVisiableManager implements FunctionNavigationState {
    private final View selectAllCheckBox;
    private final View titleView;
    private final View backView;
    private final View deleteView;
    private final View selectView;
    private final View splitView;
    private final View moreView;
    private final View addView;
    private final View deleteInputView;
    private final View whitespaceView;

    /**
     * Never null, because setListener replaces null with NO_OP. The show methods can call it
     * without checks.
     */
    private FunctionNavigationShowListener listener = FunctionNavigationShowListener.NO_OP;

    public interface FunctionNavigationShowListener {
        FunctionNavigationShowListener NO_OP = new FunctionNavigationShowListener() {
            @Override
            public void onShow(FunctionNavigationShowEnum show) {

            }
        };

        void onShow(FunctionNavigationShowEnum show);
    }

    /**
     * Modes passed to the listener. This class sends showClipboard, showSplitSentence and
     * showSearch, never showTranslate.
     */
    public enum FunctionNavigationShowEnum {
        showClipboard, showTranslate, showSplitSentence, showSearch;
    }


    public FunctionNavigationViewVisiableManager(View selectAllCheckBox, View titleView, View backView, View deleteView, View selectView, View splitView, View moreView, View addView, View deleteInputView, View whitespaceView) {
        this.selectAllCheckBox = selectAllCheckBox;
        this.titleView = titleView;
        this.backView = backView;
        this.deleteView = deleteView;
        this.selectView = selectView;
        this.splitView = splitView;
        this.moreView = moreView;
        this.addView = addView;
        this.deleteInputView = deleteInputView;
        this.whitespaceView = whitespaceView;
    }

    @Override
    public void showClipboard() {
        // FunctionPanelController's more-button animation fades this view to alpha 0 and hides it.
        // The alpha must be reset here or the button would come back invisible.
        moreView.setAlpha(1);
        // Also hides the add, whitespace and delete-input buttons that the more animation
        // revealed, so clipboard mode always starts with them collapsed.
        ViewClickUtil.setVisibility(View.GONE, new View[]{selectAllCheckBox, splitView, whitespaceView, selectView, deleteInputView, addView});
        ViewClickUtil.setVisibility(View.VISIBLE, new View[]{titleView, backView, deleteView, moreView});
        listener.onShow(FunctionNavigationShowEnum.showClipboard);
    }

    @Override
    public void showSplitSentence() {
        ViewClickUtil.setVisibility(View.GONE, new View[]{titleView, deleteView, splitView, addView, moreView, whitespaceView, deleteInputView});
        // Unchecking on entry starts split mode with nothing selected. The cast requires this view
        // to be a CheckBox.
        ViewClickUtil.setVisibility(View.VISIBLE, new View[]{selectAllCheckBox, backView, selectView});
        ((CheckBox) selectAllCheckBox).setChecked(false);
        listener.onShow(FunctionNavigationShowEnum.showSplitSentence);
    }

    @Override
    public void showSearch() {
        ViewClickUtil.setVisibility(View.GONE, new View[]{selectAllCheckBox, deleteView, addView, selectView, moreView, whitespaceView, deleteInputView});
        // The split button stays visible in search mode. In FunctionPanelController it opens split
        // mode on the current search query.
        ViewClickUtil.setVisibility(View.VISIBLE, new View[]{titleView, backView, splitView});
        listener.onShow(FunctionNavigationShowEnum.showSearch);
    }

    public void setListener(FunctionNavigationShowListener listener) {
        if (listener == null)
            this.listener = FunctionNavigationShowListener.NO_OP;
        else
            this.listener = listener;
    }
}
