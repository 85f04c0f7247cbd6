/*
 * Drives the sentence-split panel. It binds the chip layout and four action buttons from the root
 * view, gets its split handler from SplitSentencePresenter with itself as the view, and forwards
 * search text to that handler. On the view side it shows a loading animation while splitting and
 * afterwards fills the layout with the resulting words. Selection changes in the layout show or
 * hide the button bar, and a button click reads the selected words and passes them, with an action
 * code and flags, to the FunctionActionListener.
 */
package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.View;

import com.melvalia.inputmethod.clipboard.DbClipboardHistory;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.keyboard.function.FunctionActionListener;
import com.melvalia.inputmethod.keyboard.function.FunctionPanelController;
import com.melvalia.inputmethod.keyboard.function.FunctionSubPanel;
import com.melvalia.inputmethod.keyboard.function.FunctionThemeProvider;
import com.melvalia.inputmethod.stats.cache.ItemStatistics;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.ViewClickUtil;
import com.melvalia.inputmethod.view.ImageTextView;
import com.hitap.inputmethod.R;

import java.util.List;

public class SplitSentenceController implements View.OnClickListener, FunctionSubPanel,
        SplitSentenceLayout.OnSelectedListener, SplitSentenceView {

    private final View rootView;
    private final Context context;
    private final View buttonContainer;
    private final SplitSentenceLayout sentenceLayout;
    private final ImageTextView searchButton;
    private final ImageTextView translateButton;
    private final ImageTextView copyButton;
    private final ImageTextView insertButton;
    private final SplitRequestHandler splitter;
    /**
     * Starts as the no-op listener and is replaced by the constructor argument, which is stored as
     * given.
     */
    private FunctionActionListener functionListener = FunctionActionListener.NO_OP;

    public SplitSentenceController(View rootView, FunctionActionListener actionListener) {
        this.rootView = rootView;
        this.context = rootView.getContext();
        this.sentenceLayout = (SplitSentenceLayout) rootView.findViewById(R.id.fragment_sentence_view);
        sentenceLayout.setOnSelectedListener(this);

        buttonContainer = rootView.findViewById(R.id.function_bt_container);
        searchButton = (ImageTextView) buttonContainer.findViewById(R.id.bt_search);
        translateButton = (ImageTextView) buttonContainer.findViewById(R.id.bt_translate);
        copyButton = (ImageTextView) buttonContainer.findViewById(R.id.bt_copy);
        insertButton = (ImageTextView) buttonContainer.findViewById(R.id.bt_insert);
        ViewClickUtil.setOnClickListener(this, new View[]{searchButton, translateButton, copyButton, insertButton});

        // Reserves space under the chips for the button bar: a fifth of the keyboard height plus
        // 10 dp. For example, a 1000 px keyboard gives 200 px plus 10 dp in pixels.
        int buttonSpace = ResourceUtils.getKeyboardHeight(rootView.getResources()) / 5;
        View paddingBottomView = rootView.findViewById(R.id.paddingbottom_view);
        ViewClickUtil.setViewHeight(buttonSpace + DisplayUtils.dpToPx(10.0F), paddingBottomView);

        // The handler is fetched with this controller as its view; handleBack and reset later cast
        // it back to SplitSentencePresenter to ask whether a split is running.
        splitter = SplitSentencePresenter.getInstance(this);

        functionListener = actionListener;
    }


    @Override
    public void applyTheme(@NonNull FunctionThemeProvider themeProvider) {
        Drawable searchDrawable = themeProvider.getIconDrawable("ICON_SPLIT_SEARCH", "ICON");
        searchButton.setTextLeftDrawable(searchDrawable);

        Drawable transDrawable = themeProvider.getIconDrawable("ICON_SPLIT_TRANSLATION", "ICON");
        translateButton.setTextLeftDrawable(transDrawable);

        Drawable copyDrawable = themeProvider.getIconDrawable("ICON_SPLIT_COPY", "ICON");
        copyButton.setTextLeftDrawable(copyDrawable);

        Drawable insertDrawable = themeProvider.getIconDrawable("ICON_SPLIT_INSERT", "ICON");
        insertButton.setTextLeftDrawable(insertDrawable);

        // Themes may override the button text colour; the resource colour is the fallback passed
        // in.
        int defTxtColor = context.getResources().getColor(R.color.copy_search_bt_textcolor);
        int normalColor = themeProvider.getNormalColor(defTxtColor);

        searchButton.setTextColor(normalColor);
        translateButton.setTextColor(normalColor);
        copyButton.setTextColor(normalColor);
        insertButton.setTextColor(normalColor);

        sentenceLayout.setTheme(themeProvider);
    }

    public void search(String text) {
        splitter.split(text);
    }

    public void cancelSplit() {
        splitter.cancel();
    }

    @SuppressLint("WrongViewCast")
    private void showLoadingIndicator() {
        rootView.findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
        // The loading image's background must be an AnimationDrawable, otherwise this cast throws.
        AnimationDrawable loadingAnimation = (AnimationDrawable) rootView.findViewById(R.id.iv_loding).getBackground();
        loadingAnimation.start();
    }

    @SuppressLint("WrongViewCast")
    private void hideLoading() {
        rootView.findViewById(R.id.loading_container).setVisibility(View.GONE);
        AnimationDrawable loadingAnimation = (AnimationDrawable) rootView.findViewById(R.id.iv_loding).getBackground();
        loadingAnimation.stop();
    }

    @Override
    @UiThread
    public void showLoading() {
        showLoadingIndicator();
        // Clearing the previous result's chips also tells the selection listener that nothing is
        // selected, which hides the button bar.
        sentenceLayout.removeAllChips();
    }

    @Override
    @UiThread
    public void showSentences(List<String> sentences) {
        sentenceLayout.setData(sentences);
        hideLoading();
    }

    public void setAllSelected(boolean selected) {
        sentenceLayout.setAllSelected(selected);
    }

    @Override
    public boolean handleBack() {
        // Returns true only when a split was running and has now been cancelled; otherwise it
        // clears the chips and returns false.
        if (((SplitSentencePresenter) splitter).isBusy()) {
            cancelSplit();
            return true;
        } else {
            sentenceLayout.removeAllChips();
            return false;
        }
    }

    @Override
    public void collapse() {
        // Collapsing is delegated to the listener as a clipboard action with fixed arguments.
        functionListener.onClipboardAction(1, null, 1);
    }

    @Override
    public void reset() {
        if (((SplitSentencePresenter) splitter).isBusy()) {
            cancelSplit();
        }
        sentenceLayout.removeAllChips();
    }

    @Override
    public void destroy() {
        reset();
    }

    @Override
    public void onSelectedChanged(boolean hasSelect) {
        if (hasSelect) {
            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            buttonContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The selected words are read before dispatch; with no selection this is an empty string
        // after trimming.
        String text = sentenceLayout.getSelectedText();
        // A view other than the four buttons leaves action at -1 and flags at 2 and is still
        // passed to the listener.
        int action = -1;
        int flags = 2;
        if (v == insertButton) {
            ItemStatistics.getInstance().recordItem(101, text);
            // Insert commits the text directly and returns before the clipboard action below.
            functionListener.onTextCommit(text);
            return;
        } else if (v == searchButton) {
            action = 21;
            ItemStatistics.getInstance().recordItem(4, text);
            flags = 4;
        } else if (v == translateButton) {
            action = 20;
            flags = 4;
        } else if (v == copyButton) {
            // Copy writes to the clipboard history before the listener is told, and adds the
            // clear-stack flag to the usual 4.
            DbClipboardHistory.getInstance().copyToClipboard("from fragmentsentence", text);
            action = 0;
            flags = FunctionPanelController.ClipboardFlags.FLAG_CLEAR_STACK | 4;
            ItemStatistics.getInstance().recordItem(102, text);
        }
        functionListener.onClipboardAction(action, text, flags);
    }
}
