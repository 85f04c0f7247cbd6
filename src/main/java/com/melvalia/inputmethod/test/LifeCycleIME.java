/*
 * Debug input method on top of FunnyIME that writes a log entry from each overridden
 * InputMethodService callback and then delegates, so a run shows the order in which the framework
 * drives the service through creation, binding, input sessions, window display and destruction.
 * Every override calls super with the same arguments and returns its result, so behaviour is
 * unchanged. setInputView, setCandidatesView and hideWindow delegate without logging.
 */
package com.melvalia.inputmethod.test;

import android.content.res.Configuration;
import android.inputmethodservice.AbstractInputMethodService;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodSubtype;

import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.util.LogUtils;

public class LifeCycleIME extends FunnyIME {
    private static final String TAG = "LifeCycleIME";

    /**
     * Logs at instantiation, before the framework calls onCreate, so this is the first entry of a
     * service lifetime.
     */
    public LifeCycleIME() {
        super();
        LogUtils.log(TAG, "");
    }

    @Override
    public void onCreate() {
        // Logging before super puts this entry ahead of anything the superclass's onCreate logs or
        // triggers.
        LogUtils.log(TAG, "");
        super.onCreate();
    }

    @Override
    public void onInitializeInterface() {
        // The framework calls this after creation and again after configuration changes, so it can
        // appear more than once per lifetime.
        LogUtils.log(TAG, "");
        super.onInitializeInterface();
    }

    @Override
    public AbstractInputMethodService.AbstractInputMethodImpl onCreateInputMethodInterface() {
        LogUtils.log(TAG, "");
        return super.onCreateInputMethodInterface();
    }

    @Override
    public void onConfigureWindow(Window win, boolean isFullscreen, boolean isCandidatesOnly) {
        // The two flags record how the framework is configuring the input window at this point.
        LogUtils.log(TAG, "isFullscreen:" + isFullscreen + ", isCandidatesOnly:" + isCandidatesOnly);
        super.onConfigureWindow(win, isFullscreen, isCandidatesOnly);
    }

    @Override
    public View onCreateExtractTextView() {
        LogUtils.log(TAG, "");
        return super.onCreateExtractTextView();
    }

    @Override
    public void onStartCandidatesView(EditorInfo info, boolean restarting) {
        // restarting is true when input restarts in the same editor rather than a new editor
        // starting.
        LogUtils.log(TAG, "restarting:" + restarting);
        super.onStartCandidatesView(info, restarting);
    }

    @Override
    public void onFinishCandidatesView(boolean finishingInput) {
        LogUtils.log(TAG, "finishingInput:" + finishingInput);
        super.onFinishCandidatesView(finishingInput);
    }

    @Override
    public void onBindInput() {
        // Marks a client application binding to the service; onUnbindInput marks the matching
        // release.
        LogUtils.log(TAG, "");
        super.onBindInput();
    }

    @Override
    public void onUnbindInput() {
        LogUtils.log(TAG, "");
        super.onUnbindInput();
    }

    @Override
    public void onUpdateExtractedText(int token, ExtractedText text) {
        LogUtils.log(TAG, "text：" + text.text);
        super.onUpdateExtractedText(token, text);
    }

    @Override
    public void onUpdateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
        LogUtils.log(TAG, "");
        super.onUpdateCursorAnchorInfo(cursorAnchorInfo);
    }

    @Override
    public void onExtractedSelectionChanged(int start, int end) {
        LogUtils.log(TAG, "start:" + start + ", end:" + end);
        super.onExtractedSelectionChanged(start, end);
    }

    @Override
    public void onUpdateExtractingVisibility(EditorInfo ei) {
        LogUtils.log(TAG, "");
        super.onUpdateExtractingVisibility(ei);
    }

    @Override
    public void onUpdateExtractingViews(EditorInfo ei) {
        LogUtils.log(TAG, "");
        super.onUpdateExtractingViews(ei);
    }

    @Override
    public void onExtractingInputChanged(EditorInfo ei) {
        LogUtils.log(TAG, "");
        super.onExtractingInputChanged(ei);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.log(TAG, "");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onViewClicked(boolean focusChanged) {
        // focusChanged tells whether the tap also moved focus into the editor.
        LogUtils.log(TAG, "focusChanged:" + focusChanged);
        super.onViewClicked(focusChanged);
    }

    @Override
    public View onCreateInputView() {
        LogUtils.log(TAG, "");
        return super.onCreateInputView();
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
    }

    @Override
    public View onCreateCandidatesView() {
        LogUtils.log(TAG, "");
        return super.onCreateCandidatesView();
    }

    @Override
    public void setCandidatesView(View view) {
        super.setCandidatesView(view);
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // Fires for every editor session, even when no keyboard is shown. onStartInputView follows
        // only when the input view is shown, so comparing the two entries reveals sessions that
        // never displayed the keyboard.
        LogUtils.log(TAG, "restarting:" + restarting);
        super.onStartInput(attribute, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        LogUtils.log(TAG, "restarting:" + restarting);
        super.onStartInputView(info, restarting);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // finishingInput is true when the whole input session is ending, not just the view hiding.
        LogUtils.log(TAG, "finishingInput:" + finishingInput);
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onFinishInput() {
        LogUtils.log(TAG, "");
        super.onFinishInput();
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        LogUtils.log(TAG, "");
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
    }

    @Override
    public void onWindowShown() {
        LogUtils.log(TAG, "");
        super.onWindowShown();
    }

    @Override
    public void onWindowHidden() {
        LogUtils.log(TAG, "");
        super.onWindowHidden();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        // Fires on every cursor or selection change, making this the most frequent entry; the
        // positions are passed on but not logged.
        LogUtils.log(TAG, "");
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }

    @Override
    public void onExtractedTextClicked() {
        LogUtils.log(TAG, "");
        super.onExtractedTextClicked();
    }

    @Override
    public void onExtractedCursorMovement(int dx, int dy) {
        LogUtils.log(TAG, "dx:+" + dx + ", dy:" + dy);
        super.onExtractedCursorMovement(dx, dy);
    }

    @Override
    public void hideWindow() {
        super.hideWindow();
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        LogUtils.log(TAG, "");
        super.onDisplayCompletions(completions);
    }

    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        LogUtils.log(TAG, "configChange:" + configChange);
        // Returns the superclass's decision on whether to show the keyboard; configChange marks a
        // show request repeated after a configuration change.
        return super.onShowInputRequested(flags, configChange);
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        LogUtils.log(TAG, "");
        // The returned value decides whether the input view is shown, and it comes straight from
        // super.
        return super.onEvaluateInputViewShown();
    }

    @Override
    public void updateFullscreenMode() {
        LogUtils.log(TAG, "");
        super.updateFullscreenMode();
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        LogUtils.log(TAG, "");
        // The superclass's answer decides fullscreen mode; logging here shows how often the
        // framework re-evaluates it.
        return super.onEvaluateFullscreenMode();
    }

    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        LogUtils.log(TAG, "");
        // super fills outInsets, which sets the visible and touchable area of the input window;
        // nothing is altered here.
        super.onComputeInsets(outInsets);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.log(TAG, "");
        // Returns super's result so key consumption is unchanged; neither the key code nor the
        // event is logged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.log(TAG, "");
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Logged before super tears the service down, so this is the last entry of a lifetime.
        LogUtils.log(TAG, "");
        super.onDestroy();
    }
}
