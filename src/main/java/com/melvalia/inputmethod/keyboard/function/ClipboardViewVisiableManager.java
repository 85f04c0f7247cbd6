/*
 * Switches the function panel's content area so that one of four views (clipboard, translate,
 * split sentence or search) is set VISIBLE and the other three are set GONE, both through
 * ViewClickUtil. Mode choices arrive through onShow. FunctionNavigationViewVisiableManager calls
 * onShow after changing its own navigation bar, so the content area follows the bar.
 */
package com.melvalia.inputmethod.keyboard.function;

import android.view.View;

import com.melvalia.inputmethod.util.ViewClickUtil;

public class ClipboardViewVisiableManager implements FunctionNavigationViewVisiableManager.FunctionNavigationShowListener, FunctionNavigationState {
    /**
     * The four content views, kept in constructor order. Each show method names all four, so none
     * is left out of a switch.
     */
    private final View clipboardView;
    private final View translateView;
    private final View splitView;
    private final View searchView;

    public ClipboardViewVisiableManager(View clipboardView, View translateView, View splitView, View searchView) {
        this.clipboardView = clipboardView;
        this.translateView = translateView;
        this.splitView = splitView;
        this.searchView = searchView;
    }

    @Override
    public void showClipboard() {
        ViewClickUtil.setVisibility(View.GONE, new View[]{translateView, splitView, searchView});
        ViewClickUtil.setVisibility(View.VISIBLE, new View[]{clipboardView});
    }

    public void showTranslate() {
        ViewClickUtil.setVisibility(View.GONE, new View[]{clipboardView, splitView, searchView});
        ViewClickUtil.setVisibility(View.VISIBLE, new View[]{translateView});
    }

    @Override
    public void showSplitSentence() {
        ViewClickUtil.setVisibility(View.GONE, new View[]{clipboardView, translateView, searchView});
        ViewClickUtil.setVisibility(View.VISIBLE, new View[]{splitView});
    }

    @Override
    public void showSearch() {
        ViewClickUtil.setVisibility(View.GONE, new View[]{clipboardView, translateView, splitView});
        ViewClickUtil.setVisibility(View.VISIBLE, new View[]{searchView});
    }

    @Override
    public void onShow(FunctionNavigationViewVisiableManager.FunctionNavigationShowEnum show) {
        // Each of the four enum constants has its own case and calls the show method of the same
        // name.
        switch (show) {
            case showClipboard:
                showClipboard();
                break;
            case showTranslate:
                showTranslate();
                break;
            case showSearch:
                showSearch();
                break;
            case showSplitSentence:
                showSplitSentence();
                break;
        }
    }
}
