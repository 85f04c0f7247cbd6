/*
 * Controls the keyboard's function panel: a navigation bar above a content area that hosts
 * clipboard, split-sentence and search sub-panels. The constructor finds the views, wires their
 * events to itself, and links the navigation manager to the content manager so that one mode
 * switch updates both. Sub-panels are built lazily by updateLayout. onClipboardAction picks a
 * panel by type, edits a stack of open panels by its flags, then shows the panel. Back presses
 * unwind that stack and close the panel once nothing is left below. Committed text and deletes go
 * to the KeyboardActionListener.
 */
package com.melvalia.inputmethod.keyboard.function;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalia.inputmethod.clipboard.DbClipboardHistory;
import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.keyboard.function.clipboard.ClipString;
import com.melvalia.inputmethod.keyboard.function.clipboard.ClipboardController;
import com.melvalia.inputmethod.keyboard.function.search.SearchPanelController;
import com.melvalia.inputmethod.keyboard.function.splitsentence.SplitSentenceController;
import com.melvalia.inputmethod.keyboard.old.TextStyle;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.ui.DrawableFilters;
import com.melvalia.inputmethod.ui.KeyTheme;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.ViewClickUtil;
import com.hitap.inputmethod.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 处理功能面板action
 */
public class FunctionPanelController implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, FunctionActionListener {
    private static final String logTag = "f";

    private final Context context;
    private final View menuContainer;
    private final View functionNavigationView;
    private final View keyboardView;
    private final View clipboardView;
    private final View translateView;
    private final View fragmentSentenceView;
    private final View searchView;
    /**
     * Declared as the interface. The constructor assigns a FunctionNavigationViewVisiableManager
     * and casts back to that class once to set its listener.
     */
    private final FunctionNavigationState navigationVisibilityManager;
    private final CheckBox selectAllCheckBox;
    private final TextView selectTextView;
    private final TextView titleView;
    private final ImageView backView;
    private final ImageView deleteAllView;
    private final ImageView splitView;
    private final ImageView moreView;
    private final ImageView addClipboardView;
    private final ImageView whitespaceView;
    private final ImageView deleteInputView;
    /**
     * Panels the user has moved through; the last element is on top. onClipboardAction pushes and
     * trims it, handleBack pops it, and clearStack empties it.
     */
    private final LinkedList<FunctionSubPanel> panelStack = new LinkedList<>();
    /**
     * All built sub-panels, in the order clipboard, split, search. They are themed, reset and
     * destroyed as a group. The list is empty until initSubPanels runs and again after
     * resetPanels.
     */
    private final List<FunctionSubPanel> subPanels = new LinkedList<>();

    /**
     * These stay null until initSubPanels. onClipboardAction then returns early, but onClick,
     * onCheckedChanged and updateKeyboardHeight use them directly, so updateLayout must have run
     * first.
     */
    private ClipboardController clipboardPanel;
    private SplitSentenceController splitPanel;
    private SearchPanelController searchPanel;

    public interface ClipboardFlags {
        /**
         * Parses "1000" in base 2, giving 8. This bit sits above the stack operation codes 1 to 4,
         * so it can be added to them. For example, flags 10 means clear the stack, then run
         * operation 2.
         */
        int FLAG_CLEAR_STACK = Integer.valueOf("1000", 2);
    }

    private KeyboardActionListener actionListener = KeyboardActionListener.EMPTY_LISTENER;
    private KeyboardLayoutParams layoutParams;
    /**
     * initialized stops the sub-panels from being built twice. needsRefresh starts true, so the
     * first updateTheme call applies the theme.
     */
    private boolean initialized = false;
    private boolean needsRefresh = true;
    private InputController imeControl;
    /**
     * Repeats delete while the delete-input button is held. It keeps only a weak reference back to
     * this controller.
     */
    private final Handler deleteHandler = new DeleteRepeatHandler(this);

    public FunctionPanelController(View root) {
        this.context = root.getContext();
        this.menuContainer = root.findViewById(R.id.function_navigation_view_container);
        this.functionNavigationView = menuContainer.findViewById(R.id.function_navigation_view);
        this.keyboardView = root.findViewById(R.id.function_keyboard_view);
        this.clipboardView = keyboardView.findViewById(R.id.clipboard_layout);
        this.translateView = keyboardView.findViewById(R.id.clipboard_translate_layout);
        this.fragmentSentenceView = keyboardView.findViewById(R.id.clipboard_fragmentsentence_layout);
        this.searchView = keyboardView.findViewById(R.id.sentence_search_layout);
        this.selectAllCheckBox = (CheckBox) menuContainer.findViewById(R.id.switch_select_allorno);
        this.selectTextView = (TextView) menuContainer.findViewById(R.id.select);
        this.titleView = (TextView) menuContainer.findViewById(R.id.title);
        this.backView = (ImageView) menuContainer.findViewById(R.id.back);
        this.deleteAllView = (ImageView) menuContainer.findViewById(R.id.del);
        this.splitView = (ImageView) menuContainer.findViewById(R.id.split);
        this.moreView = (ImageView) menuContainer.findViewById(R.id.more);
        this.addClipboardView = (ImageView) menuContainer.findViewById(R.id.add_clipboard);
        this.whitespaceView = (ImageView) menuContainer.findViewById(R.id.whitespace_clipboard);
        this.deleteInputView = (ImageView) menuContainer.findViewById(R.id.delete_input_clipboard);

        ViewClickUtil.setOnClickListener(this, new View[]{backView, moreView, deleteAllView, splitView, addClipboardView, whitespaceView, moreView});
        ViewClickUtil.setOnTouchListener(this, new View[]{deleteInputView});
        // onTouch returns false, so the view's own touch handling decides whether the gesture is
        // consumed. Being clickable makes the view consume ACTION_DOWN, so the later ACTION_UP or
        // ACTION_CANCEL still arrives and stops the repeat.
        deleteInputView.setClickable(true);
        ViewClickUtil.setOnCheckedChangeListener(this, new CompoundButton[]{selectAllCheckBox});

        // The views are passed in the manager's parameter order: deleteAllView fills its
        // deleteView slot and selectTextView its selectView slot.
        this.navigationVisibilityManager = new FunctionNavigationViewVisiableManager(selectAllCheckBox, titleView, backView, deleteAllView, selectTextView, splitView, moreView, addClipboardView, deleteInputView, whitespaceView);
        // Registering the content manager as the navigation listener makes every navigation mode
        // switch also switch the content views.
        ClipboardViewVisiableManager clipboardVisiableManager = new ClipboardViewVisiableManager(clipboardView, translateView, fragmentSentenceView, searchView);
        ((FunctionNavigationViewVisiableManager) this.navigationVisibilityManager).setListener(clipboardVisiableManager);
    }

    /**
     * Builds the three sub-panels only once, but calls updateTheme on every call. updateTheme
     * returns at once unless needsRefresh was set.
     */
    private void initSubPanels() {
        if (!initialized) {
            clipboardPanel = new ClipboardController(clipboardView, functionNavigationView, this);
            splitPanel = new SplitSentenceController(fragmentSentenceView, this);
            searchPanel = new SearchPanelController(searchView, this);

            subPanels.clear();
            subPanels.add(clipboardPanel);
            subPanels.add(splitPanel);
            subPanels.add(searchPanel);

            initialized = true;
        }
        updateTheme();
    }

    /**
     * Only marks the theme stale. The views are restyled on the next updateLayout. A null event or
     * an unsuccessful switch is ignored.
     */
    public void onSettingsChanged(SwitchThemeEvent syncEvent) {
        if (syncEvent != null && syncEvent.success) {
            LogUtils.log(logTag, syncEvent.toString());
            needsRefresh = true;
        }
    }

    /**
     * Applies the current theme to the menu background, the title and checkbox text colors, the
     * navigation icons and every sub-panel. needsRefresh is cleared only after all of these are
     * done.
     */
    private void updateTheme() {
        if (!needsRefresh) return;

        KeyTheme theme = CandidateViewManager.getInstance(context).getView("CandidateView");
        if (theme != null) {
            Drawable bg = DrawableFilters.applyDefaultFilter(theme.getBgImage());
            menuContainer.setBackgroundDrawable(bg);
        }

        // Text color choice: theme type two uses ThemeManager.brightness. Otherwise the default
        // candidate color is used, replaced by the CandidateWordView text style color unless the
        // theme is type three or that style is missing.
        int normalColor;
        if (ThemeManager2.getInstance().isThemeTypeTwo()) {
            normalColor = ThemeManager.brightness;
        } else {
            normalColor = context.getResources().getColor(R.color.default_candidate_color);

            if (!ThemeManager2.getInstance().isThemeTypeThree()) {
                theme = CandidateViewManager.getInstance(context).getView("CandidateWordView");
                if (theme != null) {
                    TextStyle style = theme.getTextStyle();
                    if (style != null) {
                        normalColor = style.color;
                    }
                }
            }
        }

        titleView.setTextColor(normalColor);
        selectAllCheckBox.setTextColor(normalColor);

        FunctionThemeProvider themeProvider = new FunctionThemeProvider();
        Drawable checkDrawable = themeProvider.getIconDrawable("IME_Function_FragmentSentence_CheckALL", "ICONS");
        // The check icon is sized to the checkbox's text height so it matches the label.
        // setCompoundDrawables needs these explicit bounds.
        int checkDrawableSize = DisplayUtils.getTextHeight(selectAllCheckBox.getPaint());
        checkDrawable.setBounds(0, 0, checkDrawableSize, checkDrawableSize);
        selectAllCheckBox.setCompoundDrawables(checkDrawable, null, null, null);

        backView.setImageDrawable(themeProvider.getIconDrawable("IME_Function_Back", "ICON"));
        deleteAllView.setImageDrawable(themeProvider.getIconDrawable("IME_Function_Delete_All", "ICON"));
        splitView.setImageDrawable(themeProvider.getIconDrawable("IME_FUNCTION_SPLIT", "ICON"));
        moreView.setImageDrawable(themeProvider.getIconDrawable("IME_Function_More", "ICON"));
        addClipboardView.setImageDrawable(themeProvider.getIconDrawable("IME_Function_Add", "ICON"));
        whitespaceView.setImageDrawable(themeProvider.getIconDrawable("IME_Function_Space", "ICON"));
        deleteInputView.setImageDrawable(themeProvider.getIconDrawable("IME_Function_Delete", "ICON"));

        // Every sub-panel gets the same provider instance.
        for (FunctionSubPanel panel : subPanels) {
            panel.applyTheme(themeProvider);
        }

        needsRefresh = false;
    }

    private boolean isLayoutChanged(KeyboardLayoutParams params) {
        // True on the first call, when nothing is stored yet, or when the new params are not equal
        // to the stored ones.
        return layoutParams == null || !layoutParams.equals(params);
    }

    public void updateLayout(KeyboardLayoutParams params) {
        // Sub-panels and the theme are prepared on every call. Sizes are rewritten only when the
        // params changed, so repeated calls with equal params do no layout work.
        initSubPanels();

        if (isLayoutChanged(params)) {
            layoutParams = params;
            updateMenuHeight();
            updateKeyboardHeight();
        }
    }

    private void updateMenuHeight() {
        ViewGroup.LayoutParams baseParams = menuContainer.getLayoutParams();
        baseParams.height = layoutParams.keyboardMenuHeight;
        menuContainer.setLayoutParams(baseParams);
    }

    private void updateKeyboardHeight() {
        ViewGroup.LayoutParams baseParams = keyboardView.getLayoutParams();
        // The content area spans the keyboard plus the fast row height; for example, 600 + 100
        // gives 700 px, at the full keyboard width.
        baseParams.height = layoutParams.keyboardHeight + layoutParams.keyboardFastHeight;
        baseParams.width = layoutParams.keyboardWidth;
        keyboardView.setLayoutParams(baseParams);

        // searchPanel exists here because updateLayout runs initSubPanels before this method. It
        // is told the new content height.
        searchPanel.onOrientationChanged(baseParams.height);
    }

    public void setActionListener(KeyboardActionListener listener) {
        // A null listener becomes EMPTY_LISTENER, so later calls need no null check.
        this.actionListener = listener == null ? KeyboardActionListener.EMPTY_LISTENER : listener;
    }

    public void setImeControl(InputController imeControl) {
        // This field may stay null. showSearchMode then skips reading text before the cursor.
        this.imeControl = imeControl;
    }

    /**
     * @param type   面板类型：0 剪贴板，1 分句，2、20、21 搜索
     * @param text   交给面板处理的文本
     * @param flags  面板栈操作 1~4，可附加 FLAG_CLEAR_STACK
     */
    @Override
    public void onClipboardAction(int type, @Nullable String text, int flags) {
        FunctionSubPanel panel;

        // Types 0, 1 and 2 select the clipboard, split and search panels. Types 20 and 21 also
        // select search and later set search mode 0 or 1. Any other type leaves panel null and the
        // call does nothing.
        switch (type) {
            case 0:
                panel = clipboardPanel;
                break;
            case 1:
                panel = splitPanel;
                break;
            case 2:
                panel = searchPanel;
                break;
            default:
                switch (type) {
                    case 20:
                        panel = searchPanel;
                        break;
                    case 21:
                        panel = searchPanel;
                        break;
                    default:
                        panel = null;
                        break;
                }
        }

        if (panel == null) return;

        // The clear bit is tested and handled first. For flags 11 the stack is emptied, and
        // operation 3 then runs on the empty stack and pushes the panel.
        boolean clear = ((flags & ClipboardFlags.FLAG_CLEAR_STACK) == ClipboardFlags.FLAG_CLEAR_STACK);
        if (clear) {
            panelStack.clear();
        }

        // Operation 1 leaves the stack alone. Operation 2 always pushes, even a duplicate.
        // Operation 3 pushes unless the panel is already on top. Operation 4 pops back to an
        // earlier copy or pushes if there is none. Any other value, including 0, returns without
        // showing anything, though a clear already done stays done.
        switch (flags & ~ClipboardFlags.FLAG_CLEAR_STACK) {
            case 1:
                break;
            case 2:
                panelStack.add(panel);
                break;
            case 3:
                if (panel != panelStack.peekLast()) {
                    panelStack.add(panel);
                }
                break;
            case 4:
                // Example: with stack [clipboard, split, search] and panel split, index is 1. The
                // loop runs once, for i = 2, popping search and leaving split on top.
                int index = panelStack.indexOf(panel);
                if (index < 0) {
                    panelStack.add(panel);
                } else {
                    for (int i = panelStack.size() - 1; i > index; i--) {
                        panelStack.pollLast();
                    }
                }
                break;
            default:
                return;
        }

        // The chosen panel is shown for every accepted operation, including 1, which leaves the
        // stack unchanged.
        if (panel == clipboardPanel) {
            showClipboardMode();
        } else if (panel == splitPanel) {
            showSplitMode(text);
        } else if (panel == searchPanel) {
            // Type 2 keeps mode -1; types 20 and 21 give 0 and 1.
            int mode = -1;
            switch (type) {
                case 20:
                    mode = 0;
                    break;
                case 21:
                    mode = 1;
                    break;
            }
            showSearchMode(text, mode);
        }
    }

    private void showClipboardMode() {
        titleView.setText(R.string.copy_and_search_clipboard_title);
        // Drops the title click that showSearchMode installs, so tapping the title does nothing in
        // clipboard mode.
        titleView.setOnClickListener(null);
        navigationVisibilityManager.showClipboard();

        clipboardPanel.attach();
    }

    private void showSearchMode(@Nullable String query, int mode) {
        // When no query is given, the fallbacks are tried in order: the trimmed text before the
        // cursor, then the latest clipboard history entry, then a default string. So the query is
        // not empty after this block.
        if (TextUtils.isEmpty(query)) {
            if (imeControl != null) {
                CharSequence textBeforeCursor = imeControl.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                if (!TextUtils.isEmpty(textBeforeCursor)) {
                    query = textBeforeCursor.toString().trim();
                }
            }
            if (TextUtils.isEmpty(query)) {
                ClipString clipString = DbClipboardHistory.getInstance().getLatest();
                if (clipString != null) {
                    query = clipString.str;
                }
                if (TextUtils.isEmpty(query)) {
                    query = context.getString(R.string.copy_and_search_default_search_text);
                }
            }
        }
        if (query != null) {
            query = query.trim();
        }
        // The title shows the query in double quotes; for example, hello becomes "hello".
        titleView.setText("\"" + query + "\"");
        // The query is copied to a final local so the anonymous listener can capture it. Tapping
        // the title opens the popup searcher with this exact query and records it on the search
        // panel.
        final String finalQuery = query;
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardSwitcher.getInstance().getPopupSearcher().show(finalQuery);
                searchPanel.recordTranslateTime();
            }
        });
        navigationVisibilityManager.showSearch();

        // The mode is -1 for type 2, and 0 or 1 for types 20 and 21.
        searchPanel.search(query, mode);
    }

    private void showSplitMode(String query) {
        // The bars are switched first. A null or empty query skips the search call.
        navigationVisibilityManager.showSplitSentence();

        if (!TextUtils.isEmpty(query)) {
            splitPanel.search(query);
        }
    }

    public void closePanel() {
        // Empties the stack, resets every sub-panel and hands control back to the alphabet
        // keyboard.
        clearStack();
        actionListener.switchToAlphaKeyboard(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                // A sub-panel or an earlier stack entry may consume the back press. Otherwise the
                // whole function panel closes.
                if (!handleBack()) {
                    closePanel();
                }
                break;
            case R.id.split:
                // Operation 4 is used, so if split is already on the stack, the entries above it
                // are popped instead of pushing a duplicate.
                onClipboardAction(1, searchPanel.getQuery(), 4);
                break;
            case R.id.whitespace_clipboard:
                onTextCommit(" ");
                break;
            case R.id.delete_input_clipboard:
                // Sends the delete key code once, with -1, -1 for no touch position, marked as a
                // non-repeat press.
                sendCodeInput(Key.CODE_DELETE, -1, -1, false);
                break;
            case R.id.del:
                clipboardPanel.showClearDialog();
                break;
            case R.id.add_clipboard:
                clipboardPanel.showAddPopup();
                break;
            case R.id.more:
                // Fades the more button out and the hidden buttons in. Each listener makes its
                // view VISIBLE only when its delayed start begins, so the buttons appear one after
                // another.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(addClipboardView, View.ALPHA, 0.0F, 1.0F);
                animator1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        moreView.setVisibility(View.GONE);
                        addClipboardView.setVisibility(View.VISIBLE);
                        LogUtils.log(logTag, "animator1 " + System.currentTimeMillis());
                    }
                });

                ObjectAnimator animator2 = ObjectAnimator.ofFloat(whitespaceView, View.ALPHA, 0.0F, 1.0F);
                animator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The more button is also hidden here because animator1 is not played in
                        // landscape.
                        moreView.setVisibility(View.GONE);
                        whitespaceView.setVisibility(View.VISIBLE);
                        LogUtils.log(logTag, "animator2 " + System.currentTimeMillis());
                    }
                });

                ObjectAnimator animator3 = ObjectAnimator.ofFloat(deleteInputView, View.ALPHA, 0.0F, 1.0F);
                animator3.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        deleteInputView.setVisibility(View.VISIBLE);
                        LogUtils.log(logTag, "animator3 " + System.currentTimeMillis());
                    }
                });

                AnimatorSet set = new AnimatorSet();
                // Portrait reveals the add, whitespace and delete-input buttons at 200, 300 and
                // 600 ms. Landscape leaves the add button hidden and reveals the other two at 200
                // and 400 ms.
                if (AppUtils.isPortrait(context)) {
                    animator1.setStartDelay(200);
                    animator2.setStartDelay(300);
                    animator3.setStartDelay(600);
                    set.playTogether(ObjectAnimator.ofFloat(moreView, View.ALPHA, 1.0F, 0.0F), animator1, animator2, animator3);
                } else {
                    animator2.setStartDelay(200);
                    animator3.setStartDelay(400);
                    set.playTogether(ObjectAnimator.ofFloat(moreView, View.ALPHA, 1.0F, 0.0F), animator2, animator3);
                }

                set.start();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the select-all box is registered. Its state selects or clears every item in the
        // split panel.
        if (selectAllCheckBox == buttonView) {
            splitPanel.setAllSelected(isChecked);
        }
    }

    public void sendCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        // Forwards a raw key code to the keyboard action listener, tagged as coming from no
        // specific source.
        actionListener.onCodeInput(primaryCode, x, y, isKeyRepeat, KeyboardActionListener.CALL_ON_CODE_INPUT_FROM_NO_SPECIFY);
    }

    @Override
    public void onTextCommit(String text) {
        actionListener.onTextInput(text, false);
        // The selection is cleared only when split is the top panel.
        FunctionSubPanel panel = panelStack.peekLast();
        if (panel == splitPanel) {
            // commit text的时候，顺便取消全选状态
            if (selectAllCheckBox.isChecked()) {
                selectAllCheckBox.setChecked(false);
            } else {
                // setChecked(false) on a box that is already unchecked would not fire the
                // listener. onCheckedChanged is therefore called directly, so the split panel
                // still drops its selection.
                onCheckedChanged(selectAllCheckBox, false);
            }
        }
    }

    @Override
    public void onImageEmojiSelected(String path) {
        // The path string is parsed into a Uri and passed on as a custom image emoji.
        actionListener.onCustomImageEmoji(Uri.parse(path));
    }

    @Override
    public boolean handleBack() {
        // The top panel's own handleBack is asked first. If it consumes the press, the stack is
        // left unchanged.
        if (hasActiveSubPanel())
            return true;

        // Example: with stack [clipboard, split], split is popped and clipboard, now on top, is
        // collapsed, and true is returned. With stack [clipboard], popping leaves nothing, so
        // false is returned and the caller closes the panel.
        FunctionSubPanel panel = panelStack.pollLast();
        if (panel == null) return false;

        panel = panelStack.peekLast();
        if (panel == null) return false;

        panel.collapse();
        return true;
    }

    /**
     * True only when a top panel exists and its handleBack consumed the press. Calling this method
     * therefore already delivers the back press to that panel.
     */
    private boolean hasActiveSubPanel() {
        FunctionSubPanel last = panelStack.peekLast();
        if (last == null) return false;

        if (last.handleBack()) {
            return true;
        }
        return false;
    }

    public void clearStack() {
        // Runs when the panel closes. Unlike resetPanels, it keeps the sub-panel objects for
        // reuse.
        panelStack.clear();
        for (FunctionSubPanel panel : subPanels) {
            panel.reset();
        }
    }

    public void resetPanels() {
        // Destroys all sub-panels and marks the controller uninitialized and the theme stale, so
        // the next updateLayout builds and themes new panels. Until then the panel fields still
        // point to the destroyed objects.
        clearStack();
        for (FunctionSubPanel panel : subPanels) {
            panel.destroy();
        }
        subPanels.clear();
        initialized = false;
        needsRefresh = true;
    }

    public void releaseClipboard() {
        // Does nothing before initSubPanels has built the clipboard panel.
        if (clipboardPanel != null) {
            clipboardPanel.onHide();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        switch (id) {
            case R.id.delete_input_clipboard:
                switch (event.getActionMasked()) {
                    // ACTION_DOWN sends the first delete at once and starts the handler's 100 ms
                    // repeat loop. ACTION_UP or ACTION_CANCEL removes every pending message, which
                    // ends the loop.
                    case MotionEvent.ACTION_DOWN:
                        deleteHandler.sendEmptyMessage(DeleteRepeatHandler.MESSAGE_DELETE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        deleteHandler.removeCallbacksAndMessages(null);
                        break;
                }
                break;
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
    }

    /**
     * A static class with a weak reference, so queued messages do not keep the controller alive.
     * Each MESSAGE_DELETE sends one delete and queues the next one 100 ms later, about ten deletes
     * per second while the button is held.
     */
    private static class DeleteRepeatHandler extends Handler {

        static final int MESSAGE_DELETE = 1000;
        private WeakReference<FunctionPanelController> panelRef;

        public DeleteRepeatHandler(FunctionPanelController panel) {
            this.panelRef = new WeakReference<>(panel);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Once the controller has been collected, no new message is queued and the loop ends.
            if (msg.what == MESSAGE_DELETE && panelRef.get() != null) {
                panelRef.get().sendCodeInput(Key.CODE_DELETE, -1, -1, false);
                sendEmptyMessageDelayed(MESSAGE_DELETE, 100);
            }
        }
    }
}
