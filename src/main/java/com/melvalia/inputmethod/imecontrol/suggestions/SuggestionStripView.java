/*
 * Strip above the keyboard that shows suggested words, a toolbar and a contact bar. It hands word
 * layout to SuggestionWordLayout and panel switching to SuggestionSwitcher. User actions go to a
 * CandidateListener, usually with a numeric mode through setPanelMode. Theme changes only set
 * needsRefresh, and refreshStyle applies them the next time the strip becomes visible. The
 * expanded flag and the more button's up or down icon are always changed together in expandStrip
 * and collapseStrip.
 */
package com.melvalia.inputmethod.imecontrol.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.guide.GuideManager;
import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.imecontrol.SuggestedWords;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.keyboard.candidatesetting.textedit.CandidateTextEditPopup;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.old.ContactCandidateEntry;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.dialog.CommentPopup;
import com.melvalia.inputmethod.settings.ui.listener.Refreshable;
import com.melvalia.inputmethod.ui.DrawableCache;
import com.melvalia.inputmethod.ui.DrawableFilters;
import com.melvalia.inputmethod.ui.KeyTheme;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.util.MainThreadHandler;
import com.hitap.inputmethod.R;

import java.util.List;

/**
 * Candidate strip shown above the keyboard. It hosts the suggested words,
 * the toolbar and the contact bar.
 */
public final class SuggestionStripView extends RelativeLayout implements
        View.OnClickListener, SuggestionPanel {
    private static final String LOG_TAG = "SuggestionStripView";
    private CandidateListener suggestionListener;
    private FunctionBarController toolbar;
    private SuggestionWordLayout layoutHelper;
    private View containerView;
    private ContactView contactBar;
    private SuggestionSwitcher panelManager;
    private ImageView moreButton;
    private LinearLayout suggestionsStrip;
    private Drawable downIcon, upIcon;
    /**
     * Starts true so the refreshStyle call at the end of initViews applies the theme on first
     * build.
     */
    private boolean needsRefresh = true;
    /**
     * Holds the pointer id of the current gesture; -1 means no gesture is in progress.
     */
    private int activePointerId = -1;
    private boolean expanded = false;
    /**
     * Created on first use in hidePanel, so it may be null everywhere else.
     */
    private CandidateTextEditPopup textEditPopup;
    private InputController richInputConnection;

    public SuggestionStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SuggestionStripView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public View getSearchView() {
        return toolbar.getSearchStrip();
    }

    public View getCursorView() {
        return toolbar.getMoveCursorView();
    }

    public void setSearchMode(boolean value) {
        toolbar.setSearchSelected(value);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.suggestions_strip, this);
        containerView = findViewById(R.id.rl_container);
        MarginLayoutParams parent = (MarginLayoutParams) containerView.getLayoutParams();
        // Worked width: an available height of 720 makes the container 720 wide and the more
        // button (int)(720 / 6 + 0.5) = 120 wide.
        parent.width = KeyboardSize.getAvailableHeight();
        parent.leftMargin = KeyboardSize.getTopOffset();
        suggestionsStrip = (LinearLayout) findViewById(R.id.suggestions_strip);
        moreButton = (ImageView) findViewById(R.id.iv_more_sugggestions);
        moreButton.setOnClickListener(this);
        moreButton.getLayoutParams().width = (int) (KeyboardSize.getAvailableHeight() / 6.0f + 0.5f);

        // The toolbar and contact bar are built before SuggestionSwitcher, which takes both.
        // refreshStyle runs last because it uses all of the helpers.
        toolbar = new FunctionBarController(findViewById(R.id.toolbar), this);
        contactBar = new ContactView(context, findViewById(R.id.rl_contact), this);
        panelManager = new SuggestionSwitcher(suggestionsStrip, toolbar, moreButton, contactBar);
        layoutHelper = new SuggestionWordLayout(context, this);

        refreshStyle();
    }

    @Override
    protected void onAttachedToWindow() {
        LogUtils.d(LOG_TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        LogUtils.d(LOG_TAG, "onFinishInflate");
        super.onFinishInflate();
    }

    public void onStyleChanged(SwitchThemeEvent stateEvent) {
        if (stateEvent != null && stateEvent.success == true) {
            // Only marks the style as stale; onVisibilityChanged applies it when the strip next
            // becomes visible.
            needsRefresh = true;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        LogUtils.d(LOG_TAG, "onVisibilityChanged");
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            refreshStyle();
        }
    }

    private void refreshStyle() {
        // Repeated visibility changes cost nothing until a theme switch sets the flag again.
        if (!needsRefresh) {
            return;
        }

        KeyTheme keyTheme = CandidateViewManager.getInstance(getContext()).getView("CandidateView");
        if (keyTheme != null) {
            setBackgroundDrawable(DrawableFilters.applyDefaultFilter(keyTheme.getBgImage()));
        }

        loadIcons();
        toolbar.refresh();

        layoutHelper.refreshColors(getContext());
        contactBar.refresh();
        if (textEditPopup != null) {
            textEditPopup.refreshColors();
        }
        // Cleared only after every part has been restyled.
        needsRefresh = false;
    }

    private void loadIcons() {
        DrawableCache drawableCache = CandidateViewManager.getImageCache();
        downIcon = drawableCache.getDrawable("Candidate_Down", "ICON");
        upIcon = drawableCache.getDrawable("Candidate_Up", "ICON");
    }

    @Override
    public void showCandidates() {
        panelManager.showCandidates();
        // The mode numbers are passed through unchanged to the listener's onSelectionChanged.
        setPanelMode(-14);
    }

    @Override
    public void showSuggestions() {
        panelManager.showSuggestions();
        setPanelMode(-11);
    }

    @Override
    public void clearCandidates() {
        // Plays a feedback sound and vibrates: the default toolbar sound when no custom sound is
        // chosen, otherwise the custom sound's directory. onClick calls this first, so every tap
        // gets feedback even when it is then ignored.
        SoundManager manager = SoundManager.getInstance();
        CustomSoundBean soundBean = manager.getSoundBean();
        if (soundBean == null) {
            manager.playKeyWithDefaultVolume(0, "V_VOICE_toolbar");
        } else {
            manager.playSoundByName(soundBean.soundDir);
        }
        manager.vibrateFeedback();
    }

    @Override
    public boolean isPanelShowing() {
        // Returns true exactly when no real listener is set, that is, when it is null or NO_OP.
        return suggestionListener == null || suggestionListener == CandidateListener.NO_OP;
    }

    @Override
    public void showPanel() {
        // Nothing happens once ClickedCommentButton is set or once the comment popup has been
        // shown from the keyboard.
        if (KeyboardProperties.ClickedCommentButton.getValue()) {
            return;
        }

        if (!KeyboardProperties.ShowCommentDialogFromKeyboard.getValue()) {
            long CHECK_COMMENT_DIALOG_INTERNAL = 3 * DateUtils.DAY_IN_MILLIS;
            // The check is asked for with a three-day interval. The flag is set before the popup
            // opens, so later calls skip the check.
            ServerApi.checkCommentDialog(new Refreshable() {
                @Override
                public void refresh() {
                    // Posting moves popup creation onto the main thread, whatever thread calls
                    // refresh.
                    MainThreadHandler.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            KeyboardProperties.ShowCommentDialogFromKeyboard.setValueAndApply(true);
                            CommentPopup popup = new CommentPopup(SuggestionStripView.this.getContext(),
                                    SuggestionStripView.this);
                            popup.show();
                        }
                    });
                }
            }, CHECK_COMMENT_DIALOG_INTERNAL);
        }
    }

    @Override
    public void hidePanel() {
        // If the guide lookup throws, the error is printed and the edit popup still opens.
        try {
            GuideManager guide = KeyboardSwitcher.getInstance().getIme().getGuideManager();
            if (guide != null && guide.showCursorIconGuide()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (textEditPopup == null) {
            textEditPopup = new CandidateTextEditPopup(getContext(), this);
            // The controller is passed only when the popup is created. A later
            // setRichInputConnection changes the field but not this popup.
            textEditPopup.setInputController(richInputConnection);
            textEditPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Closing the popup reaches the listener as onKeyboardHidden through
                    // refreshPanel.
                    refreshPanel();
                }
            });
        }
        // Dismissing before showing reopens the popup even if it is already open.
        textEditPopup.dismiss();
        textEditPopup.show();
        onPanelClosed();
    }

    public void setRichInputConnection(InputController connection) {
        richInputConnection = connection;
    }

    public boolean closeEditPopup() {
        if (textEditPopup != null && textEditPopup.isShowing()) {
            textEditPopup.dismiss();
            return true;
        }
        return false;
    }

    public void updateHeight() {
        int heightDp = KeyboardSize.getCandidateOffset();
        // A candidate offset of 0 means none is set, so the height comes from resources. Either
        // value is in dp and is turned into pixels.
        if (heightDp == 0) {
            Resources res = getContext().getResources();
            heightDp = ResourceUtils.getSuggestionStripHeight(res);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = DisplayUtils.dpToPx(heightDp);
        setLayoutParams(lp);
    }

    public void updateLayout() {
        updateHeight();
        int h = KeyboardSize.getAvailableHeight();
        MarginLayoutParams parent = (MarginLayoutParams) containerView.getLayoutParams();
        parent.width = h;
        parent.leftMargin = KeyboardSize.getTopOffset();
        // This resize sets the more button to 16% of the width: 720 gives (int)115.2 = 115, where
        // initViews gave 120.
        moreButton.getLayoutParams().width = (int) (h * 0.16f);
        moreButton.setLayoutParams(moreButton.getLayoutParams());
        containerView.setLayoutParams(parent);
        if (textEditPopup != null) {
            textEditPopup.refreshLayout();
        }
    }

    public void setSuggestionStripListener(CandidateListener listener) {
        suggestionListener = listener;
        // A null listener becomes NO_OP. onPanelOpened, setCandidateIndex, onPanelClosed and
        // refreshPanel call it without a null check, so a listener must be set before they run.
        if (suggestionListener == null) {
            suggestionListener = CandidateListener.NO_OP;
        }
    }

    @Override
    public void setPanelMode(int mode) {
        if (suggestionListener != null) {
            // The other three arguments are fixed at -2, -2 and false.
            suggestionListener.onSelectionChanged(mode, -2, -2, false);
        }
    }

    @Override
    public void onPanelOpened() {
        suggestionListener.onFocusGained();
    }

    @Override
    public void setCandidateIndex(int index) {
        suggestionListener.sendDownUpKeyEvents(index);
    }

    @Override
    public void onPanelClosed() {
        suggestionListener.onFocusLost();
    }

    @Override
    public void refreshPanel() {
        suggestionListener.onKeyboardHidden();
    }

    public void setVisibilityMode(boolean visible, boolean full) {
        // When hidden, full=true uses GONE and gives up the strip's space; otherwise INVISIBLE
        // keeps its space.
        this.setVisibility(visible ? VISIBLE : (full ? GONE : INVISIBLE));
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Nothing to populate for accessibility event.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {

        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Accept only first multi-touch event.
                activePointerId = me.getPointerId(me.getActionIndex());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                break;
            default:
                // Other actions pass only for the recorded pointer. A second finger's
                // ACTION_POINTER_DOWN has index 1 and, say, id 1 while id 0 is recorded, so it
                // returns false. A MOVE has action index 0, so it checks the first pointer.
                if (activePointerId != me.getPointerId(me.getActionIndex())) {
                    return false;
                }
        }

        return super.dispatchTouchEvent(me);
    }

    public void clearToolbar() {
        toolbar.onStartInputView();
    }

    public void setSuggestions(SuggestedWords suggestedWords) {
        // An open expanded strip is folded before new words are laid out.
        if (isExpanded()) {
            collapseStrip();
        }
        if (suggestedWords != null && !suggestedWords.isEmpty()) {
            int maxWidth = KeyboardSize.getAvailableHeight();
            // Number of words that fit into the strip
            int maxVisibleCount = layoutHelper.layoutWords(suggestedWords,
                    suggestionsStrip, maxWidth, moreButton.getLayoutParams().width);
            panelManager.showCandidatesOnly();

            final int maxCount = suggestedWords.size();
            // Worked case: 8 words with 5 fitting shows the button with the down icon; 5 words
            // with 5 fitting, or a count of 0, hides it.
            if (maxVisibleCount > 0 && maxCount > maxVisibleCount) {
                moreButton.setVisibility(VISIBLE);
                moreButton.setBackgroundDrawable(downIcon);
            } else {
                moreButton.setVisibility(GONE);
            }

        } else {
            // Empty or null input clears the strip only when the candidate panel is not already
            // showing.
            if (!panelManager.isCandidatesShowing()) {
                clearSuggestions();
            }
        }
    }

    public void clearSuggestions() {
        toolbar.clearSelection();
        suggestionsStrip.removeAllViews();
        panelManager.showCandidates();
    }

    public boolean hasPanelContent() {
        return panelManager.isContactShowing();
    }

    public void showText(CharSequence text) {
        panelManager.showContact(text);
    }

    void collapseStrip() {
        // The down icon marks the collapsed state, meaning a tap will expand.
        moreButton.setBackgroundDrawable(downIcon);
        setPanelMode(-14);
        expanded = false;
    }

    void expandStrip() {
        moreButton.setBackgroundDrawable(upIcon);
        setPanelMode(-17);
        expanded = true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Folds the expanded strip back, if it is expanded.
     */
    public void dismissMoreSuggestions() {
        if (isExpanded()) {
            collapseStrip();
        }
    }

    public void onSuggestionSelected(final SuggestedWords.SuggestedWord suggestedWord) {
        if (isExpanded()) {
            collapseStrip();
        }
        // A high-confidence word goes to onCandidateLongPressed and any other word to
        // onCandidateSelected; either way the strip is collapsed first.
        if (suggestedWord.isHighConfidence) {
            suggestionListener.onCandidateLongPressed(suggestedWord);
        } else {
            suggestionListener.onCandidateSelected(suggestedWord);
        }
    }

    @Override
    public void onClick(View view) {
        clearCandidates();
        // Taps are ignored while the switcher reports its container hidden.
        if (!panelManager.isContainerVisible()) {
            return;
        }

        if (view == moreButton) {
            if (isExpanded()) {
                collapseStrip();
            } else {
                expandStrip();
            }
        } else {
            // Views whose tag is not a SuggestedWord are ignored.
            Object tag = view.getTag();
            if (tag instanceof SuggestedWords.SuggestedWord) {
                onSuggestionSelected((SuggestedWords.SuggestedWord) tag);
            }
        }
    }

    public void applyEntries(List<ContactCandidateEntry> keys) {

        // The mode change and showCandidates run once per entry, selected or not. An empty list
        // changes nothing. Each selected entry is committed as "label:detail".
        for (ContactCandidateEntry key : keys) {
            if (key.selected) {
                final String text = key.label + ":" + key.detail;
                if (suggestionListener != null) {
                    suggestionListener.onTextCommitted(text);
                }
            }
            setPanelMode(-14);
            panelManager.showCandidates();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Folding the strip and closing the edit popup on detach means no popup stays open over a
        // window that is gone.
        if (isExpanded()) {
            collapseStrip();
        }
        closeEditPopup();
    }

    public void release() {
        if (isExpanded()) {
            collapseStrip();
        }
        closeEditPopup();
        // Unlike detach, release also destroys the popup and drops the input controller.
        if (textEditPopup != null) {
            textEditPopup.destroy();
        }
        richInputConnection = null;
    }
}
