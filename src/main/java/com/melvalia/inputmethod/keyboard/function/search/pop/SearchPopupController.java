/*
 * Runs a search popup inside the input method. show() saves the host field's EditorInfo and
 * InputConnection, then points the service at a connection created from the popup's own EditText,
 * so keys typed on the keyboard fill the search box. hide() empties that box, undims the window
 * and restarts input on the saved pair. A search, triggered by the search button, the editor's
 * search action or a history row, hides the popup, asks KeyboardSwitcher to show the search page
 * and records the query in SearchHistory. show() must run before hide(), because hide() restores
 * the pair that show() saved.
 */
package com.melvalia.inputmethod.keyboard.function.search.pop;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
搜索：
1.点击SearchContainer，隐藏搜索框
2.显示搜索框时，InputSession链接指向搜索框，键盘上输入内容显示到搜索框中
3.点击搜索后，退出搜索框，链接指向原输入框，切换类型到搜索对应页

 */
public class SearchPopupController implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, BaseQuickAdapter.OnItemClickListener {
    private static final String TAG = "a";
    private final FunnyIME inputService;
    private final EditText editText;
    private final ImageView clearButton;
    private final ImageView searchButton;
    private final RecyclerView historyList;
    private ViewGroup container;
    private final HistoryAdapter historyAdapter;
    private Window window;

    private final SearchHistory history;
    /**
     * Host field's input target, saved by show() and restored by hide().
     */
    private EditorInfo savedEditorInfo;
    private InputConnection savedInputConnection;
    /**
     * Created once from the search EditText and reused, so show() can check by identity whether
     * the service switched to it.
     */
    private final EditorInfo emptyEditorInfo;
    private final InputConnection emptyInputConnection;

    public SearchPopupController(ViewGroup searchContainer, FunnyIME service) {
        inputService = service;
        window = inputService.getWindow().getWindow();
        container = searchContainer;
        editText = (EditText) searchContainer.findViewById(R.id.editor);
        clearButton = (ImageView) searchContainer.findViewById(R.id.clear);
        searchButton = (ImageView) searchContainer.findViewById(R.id.search);
        historyList = (RecyclerView) searchContainer.findViewById(R.id.history_list);

        Context context = service.getApplicationContext();
        history = new SearchHistory(context);
        // The adapter gets the same list object that SearchHistory edits, so notifyDataSetChanged
        // in show() is enough to display new entries.
        historyAdapter = new HistoryAdapter(history.getHistory());
        historyList.setAdapter(historyAdapter);
        historyList.setLayoutManager(new LinearLayoutManager(context));

        historyAdapter.setOnItemClickListener(this);

        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchContainer.setOnClickListener(this);

        emptyEditorInfo = new EditorInfo();
        emptyInputConnection = editText.onCreateInputConnection(emptyEditorInfo);

        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
    }

    /**
     * Dims what lies behind the input method window to half strength while the popup is open.
     */
    private void dimBackground() {
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    /**
     * Sets the dim amount to zero so nothing behind the window stays darkened; the dim flag itself
     * is left set.
     */
    private void clearDim() {
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;
        window.setAttributes(params);
    }

    public void show(CharSequence input) {
        DailyStatistics.getInstance().recordPv(208);
        container.setVisibility(View.VISIBLE);
        dimBackground();
        inputService.getSuggestionStrip().setSearchMode(true);
        savedEditorInfo = inputService.getCurrentInputEditorInfo();
        savedInputConnection = inputService.getCurrentInputConnection();
        // After this call, keys typed on the keyboard are expected to reach the search EditText
        // instead of the host field.
        restartInput(emptyInputConnection, emptyEditorInfo);
        if (inputService.getCurrentInputConnection() != emptyInputConnection) {
            // The switch to the search box did not take place, so the popup closes again and
            // nothing is typed into or deleted from the original field.
            inputService.getSuggestionStrip().setSearchMode(false);
            clearDim();
            container.setVisibility(View.GONE);
            return;
        }

        // Text passed in is sent through the service's normal text input, so it lands in the
        // search box now that the box is the current connection.
        if (!TextUtils.isEmpty(input)) {
            inputService.onTextInput(input.toString(), true);
        }
        LogUtils.d(TAG, "editText.mHasWindowFocus:" + editText.hasWindowFocus());

        // Redraws the history rows, which may have changed through addToHistory since the last
        // time the popup was shown.
        historyAdapter.notifyDataSetChanged();

        boolean focus = editText.requestFocus();
        LogUtils.d(TAG, "requestFocus:" + focus);
    }

    /**
     * Calls InputMethodService's non-public doStartInput through reflection to switch the
     * service's current connection and editor info. Each failure is only printed, so the service
     * may stay on its old connection; show() detects this by comparing the current connection
     * afterwards.
     */
    private void restartInput(InputConnection connection, EditorInfo info) {
        try {
            Method method = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class, EditorInfo.class, boolean.class);
            method.setAccessible(true);
            method.invoke(inputService, connection, info, false);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // Deletes all text before and after the cursor in the current input session.
    private void syncInputState() {
        inputService.refreshSuggestions();
        InputController session = inputService.getInputController();
        ExtractedText et = session.getExtractedText(new ExtractedTextRequest(), 0);
        if (et != null) {
            CharSequence text = et.text;
            // The full text length is used as the count on both sides, so whatever the cursor
            // position, everything before and after it is removed; when no extracted text is
            // returned, nothing is deleted.
            CharSequence textBefore = session.getTextBeforeCursor(text.length(), 0);
            CharSequence textAfter = session.getTextAfterCursor(text.length(), 0);
            session.deleteSurroundingText(textBefore.length(), textAfter.length());
        }
    }

    public void hide() {
        // Runs before restartInput, while the search box is still the current session, so it is
        // the search box that gets emptied and not the restored field.
        syncInputState();
        inputService.getSuggestionStrip().setSearchMode(false);
        clearDim();
        container.setVisibility(View.GONE);

        restartInput(savedInputConnection, savedEditorInfo);
    }

    public boolean isShowing() {
        return container.getVisibility()==View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                DailyStatistics.getInstance().recordPv(210);
                search(editText.getText().toString().trim());
                break;
            case R.id.clear:
                // The clear button empties the search box through the input session, not by
                // setting the EditText's text directly.
                syncInputState();
                break;
            case R.id.search_container:
                // Taps outside the inner views reach the container and close the popup, but only
                // while it is visible.
                if (v.getVisibility()==View.VISIBLE) {
                    hide();
                }
                break;
        }
    }

    /**
     * The query is read before hide() empties the box, so clearing the box does not affect it. An
     * empty query, including one made only of spaces and trimmed away by the callers, leaves the
     * popup open and shows a toast.
     */
    private void search(String input) {
        if (!TextUtils.isEmpty(input)) {
            hide();
            KeyboardSwitcher.getInstance().toSearch(input);
            history.addToHistory(input);
        } else {
            ToastUtils.showShort(R.string.note_input);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                search(editText.getText().toString().trim());
                return true;
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the clear button only while the box has text and hides it once the box is empty.
        if (TextUtils.isEmpty(editText.getText())) {
            clearButton.setVisibility(View.GONE);
        } else {
            if (clearButton.getVisibility()!=View.VISIBLE) {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A history entry is searched again as it was stored, which moves it to the front of the
        // history.
        search((String) adapter.getItem(position));
    }
}
