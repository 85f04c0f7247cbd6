/*
 * Base for per-language input logic. onCodeInput turns a chain of InputEvents into editor edits
 * inside one batch edit, sending each event to a handled, function-key or regular-key path.
 * Subclasses supply separator, character and delete handling plus the lifecycle callbacks. Two
 * static handlers, one on a worker thread and one on the main thread, are shared by every instance
 * and deliver messages to whichever instance last called start, until stop detaches it. Helpers
 * commit code points, automatic spaces, paired brackets and the double-space sentence shortcut
 * through the InputController.
 */
package com.melvalia.inputmethod.imecontrol.inputlogic;

import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.android.inputmethod.latin.common.StringUtils;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.event.InputEvent;
import com.melvalia.inputmethod.event.InputSession;
import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.imecontrol.ImeEventListener;
import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.imecontrol.SuggestedWords;
import com.melvalia.inputmethod.imecontrol.gesture.TrackerCallback;
import com.melvalia.inputmethod.imecontrol.utils.InputTypeUtils;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.SettingsValues;
import com.melvalia.inputmethod.preferences.SpacingAndPunctuations;
import com.hitap.inputmethod.R;

public abstract class BaseInputLogic implements Handler.Callback, TrackerCallback {

    protected final ImeEventListener listener;
    protected final InputController inputConnection;
    protected final InputMethodService inputMethodService;
    /**
     * Static and shared by all subclasses, so only one logic at a time receives its messages.
     */
    protected final static AsyncHandler workerHandler;
    /**
     * Read once from resources when the class loads, and used by postWithDefaultDelay.
     */
    private static final long updateSuggestionsDelay;
    protected final static MainThreadHandler uiHandler;

    /**
     * Set to 0 by onCodeInput unless the event is a delete that arrives within
     * DELETE_ACCELERATE_TIME of the previous key.
     */
    protected int keyPressCount;
    protected long lastKeyTime;
    /**
     * Session time last recorded by setLastInputTime. A value of 0 means none, so the double-space
     * check then fails whenever the session time is at least the timeout.
     */
    private long lastInputTime;

    static {
        workerHandler = new AsyncHandler();
        updateSuggestionsDelay = HitapApp.initConfig().getResources().getInteger(R.integer.config_delay_in_milliseconds_to_update_suggestions);
        uiHandler = new MainThreadHandler();
    }

    public BaseInputLogic(ImeEventListener listener, InputMethodService inputMethodService) {
        this.listener = listener;
        this.inputMethodService = inputMethodService;
        inputConnection = InputController.getInstance(inputMethodService);
    }

    @CallSuper
    public void start() {
        workerHandler.cancelAll();
        workerHandler.setCallback(this);

        uiHandler.cancelAll();
        uiHandler.setCallback(this);
    }

    protected final void postWithDefaultDelay(Runnable r) {
        postWithDelay(r, updateSuggestionsDelay);
    }

    protected final void postWithDelay(Runnable r, long delay) {
        // handleMessage runs message.obj as a Runnable on the main thread.
        Message message = uiHandler.obtainMessage(MSG_UI_POST_RUNNABLE);
        message.obj = r;
        uiHandler.sendMessageDelayed(message, delay);
    }

    protected final void cancelUpdateMessages() {
        // Removes every pending runnable posted by postWithDelay and leaves other main-thread
        // messages queued.
        uiHandler.removeMessages(MSG_UI_POST_RUNNABLE);
    }


    @Override
    public final boolean handleMessage(Message msg) {
        Handler handler = msg.getTarget();

        if (workerHandler.isHandler(handler)) {
            onWorkerMessage(msg);
            return true;
        }

        if (uiHandler.isHandler(handler)) {
            if (msg.what == MSG_UI_POST_RUNNABLE && msg.obj instanceof Runnable) {
                Runnable runnable = (Runnable) msg.obj;
                runnable.run();
            } else {
                onUiMessage(msg);
            }

            return true;
        }

        return false;
    }

    @WorkerThread
    protected void onWorkerMessage(Message message) {

    }


    @UiThread
    protected void onUiMessage(Message message) {

    }


    public abstract boolean onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, SettingsValues values);


    @CallSuper
    public void stop() {
        // The callback is cleared before cancelling, so a message delivered between the two calls
        // is refused by the wrapper instead of reaching this instance.
        uiHandler.setCallback(null);
        uiHandler.cancelAll();

        workerHandler.setCallback(null);
        workerHandler.cancelAll();
    }

    public abstract void onSuggestionsReady(SuggestedWords suggestedWords);

    public abstract void onStartInputView(SettingsValues values, boolean restarting);

    public abstract void onPause();

    public void onResume() {

    }

    public abstract void onEndBatch();


    public abstract void onStartInput(SettingsValues values);

    @CallSuper
    public void onSettingsUpdated(SettingsValues settingsValues) {
        reloadState();
    }

    public abstract void reloadState();


    public InputSession onCodeInput(SettingsValues settingsValues, @NonNull InputEvent event, int type, int multiTapIndex) {
        // The session's sessionId serves as this key's millisecond timestamp for the delete-repeat
        // and double-space checks.
        InputSession session = new InputSession(settingsValues, SystemClock.uptimeMillis(), type);

        // A delete keeps the count only when it arrives within 200 ms of the previous key. With
        // deletes at 1000, 1150 and 1400, the count is kept at 1150 and reset at 1400, since 250
        // exceeds 200.
        if (event.extra != Key.CODE_DELETE || session.sessionId - lastKeyTime > DELETE_ACCELERATE_TIME) {
            keyPressCount = 0;
        }
        lastKeyTime = session.sessionId;

        // All events in the chain share this batch edit, so the editor receives their edits as one
        // update.
        inputConnection.beginBatchEdit();

        // Any other key clears lastInputTime, so the double-space check can only match when
        // nothing but spaces came after setLastInputTime.
        if (event.value != Key.CODE_SPACE) {
            resetLastInputTime();
        }

        InputEvent ci = event;
        // Events are linked through next and are dispatched in order. Those with hasFlagBit4 go to
        // onEventHandled, those with hasNoValue go to handleFunctionKey, and the rest go to
        // handleRegularKey.
        while (ci != null) {
            if (ci.hasFlagBit4()) {
                onEventHandled(ci, session);
            } else if (ci.hasNoValue()) {
                handleFunctionKey(ci, session, multiTapIndex);
            } else {
                handleRegularKey(ci, session, multiTapIndex);
            }

            ci = ci.next;
        }

        inputConnection.endBatchEdit();

        return session;
    }

    /**
     * Does nothing here; subclasses may override it to act on events routed by hasFlagBit4.
     */
    protected void onEventHandled(InputEvent event, InputSession session) {

    }

    private void handleFunctionKey(InputEvent event, InputSession session, int multiTapIndex) {
        // Function keys are identified by extra rather than by value.
        int keyCode = event.extra;
        switch (keyCode) {
            case Key.CODE_SHIFT: {
                session.raiseCount(1);
                break;
            }

            case Key.CODE_DELETE: {
                handleDelete(event, session);
                session.markGenerated();
                break;
            }

            case -10: {
                handleOptionKey();
                break;
            }

            case -12: {
                // Rebuilt as a character event with code point 10 and passed straight to
                // handleRegularCharacter, so unlike handleRegularKey it never looks up an editor
                // action.
                event = InputEvent.createCharEvent(10, event.extra, event.position, event.length, event.isKeyRepeat());
                handleRegularCharacter(event, session, multiTapIndex);
                session.markGenerated();
                break;
            }

            case -8: {
                performEditorAction(EditorInfo.IME_ACTION_NEXT);
                break;
            }

            case -9: {
                performEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
                break;
            }

            // These codes are accepted and do nothing here.
            case -49:
            case -48:
            case -21:
            case -20:
            case -19:
            case -18:
            case -17:
            case -16:
            case -15:
            case -14:
            case -13:
            case -11:
            case -7:
            case -6:
            case Key.CODE_SWITCH_ALPHA_SYMBOL:
            case -2:
                break;
            default: {
                // Any code not listed ends onCodeInput with this exception.
                throw new RuntimeException("Unknown key code : " + event.extra);
            }
        }
    }


    private void handleRegularKey(InputEvent event, InputSession session, int multiTapIndex) {
        // Every regular key marks the session generated, including one that ends up performing an
        // editor action.
        session.markGenerated();

        final int codePoint = event.value;
        // Code point 10 runs the editor's action when it has one, and inserts the character only
        // when the action is IME_ACTION_NONE.
        if (10 == codePoint) {
            final EditorInfo editorInfo = getCurrentEditorInfo();
            final int imeAction = InputTypeUtils.getImeActionId(editorInfo);

            // 256 means the editor supplies its own action id
            if (256 == imeAction) {
                performEditorAction(editorInfo.actionId);
            } else if (EditorInfo.IME_ACTION_NONE != imeAction) {
                performEditorAction(imeAction);
            } else {
                handleRegularCharacter(event, session, multiTapIndex);
            }
        } else {
            handleRegularCharacter(event, session, multiTapIndex);
        }
    }


    protected void handleRegularCharacter(InputEvent event, InputSession session, int multiTapIndex) {
        final int codePoint = event.value;
        final SpacingAndPunctuations sap = SpacingAndPunctuations.getInstance();
        // Word separators, characters of type OTHER_SYMBOL and digits all take the separator path;
        // for example, '5' goes to handleSeparatorInput.
        if (sap.isWordSeparator(codePoint) || Character.getType(codePoint) == Character.OTHER_SYMBOL || Character.isDigit(codePoint)) {
            handleSeparatorInput(event, session);
        } else {
            handleCharacterInput(event, session, multiTapIndex);
        }
    }

    protected void handleOptionKey() {
        listener.switchToNextSubtype();
    }


    protected void performEditorAction(int action) {
        inputConnection.performEditorAction(action);
    }

    protected abstract void handleSeparatorInput(InputEvent event, InputSession session);

    protected abstract void handleCharacterInput(InputEvent event, InputSession session, int multiTapIndex);

    protected abstract void handleDelete(InputEvent event, InputSession session);

    protected void setLastInputTime(InputSession session) {
        lastInputTime = session.sessionId;
    }

    protected void resetLastInputTime() {
        lastInputTime = 0;
    }

    /**
     * True when this session came less than the timeout after setLastInputTime. With the mark at
     * 5000 and a timeout of 1100, a space at 5300 qualifies, since 300 is under 1100.
     */
    protected boolean isWithinDoubleSpacePeriod(InputSession session) {
        long timeout = session.settings.getDoubleSpacePeriodTimeout();
        return session.sessionId - lastInputTime < timeout;
    }

    public InputSession onSpecialInput(SettingsValues settingsValues, int type) {
        inputConnection.beginBatchEdit();

        // Any composing text is discarded: it is finished, and then the same number of chars
        // before the cursor is deleted. The returned session is already marked finished and
        // generated.
        String composing = inputConnection.getComposingText();
        if (!TextUtils.isEmpty(composing)) {
            int count = composing.length();
            inputConnection.finishComposingText();
            inputConnection.deleteTextBeforeCursor(count);
        }

        inputConnection.endBatchEdit();

        InputSession session = new InputSession(settingsValues, SystemClock.uptimeMillis(), type);
        session.markFinished();
        session.markGenerated();
        return session;
    }


    /**
     * Caps mode is queried only when auto caps is on, the keyboard supports it, and the editor is
     * a plain text class that is not a search action. In every other case it returns 0.
     */
    public int getAutoCapsMode() {
        EditorInfo editorInfo = getCurrentEditorInfo();

        boolean autoCap = KeyboardProperties.AutoUpperInput.getValue();
        if (autoCap && listener.isAutoCapsSupported() && editorInfo != null && !InputTypeUtils.isSearchAction(editorInfo) && (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            return inputConnection.getCursorCapsMode(SpacingAndPunctuations.getInstance());
        }

        return 0;
    }

    public boolean tryFinishComposing(boolean doLookup, int retry, FunnyIME.SuggestionHandler suggestionHandler) {
        // Composition must be finished when text is selected or when the cursor position is not
        // known.
        boolean shouldFinishComposition = (inputConnection.hasSelection() || !inputConnection.isCursorPositionKnown());
        // When the cache reset fails and retries remain, a keyboard load is rescheduled with one
        // fewer retry and false is returned. Starting from 2, it retries with 1, then 0, and at 0
        // it continues even if the reset fails.
        if (!inputConnection.resetCachesUponCursorMove(inputConnection.getExpectedSelectionStart(), inputConnection.getExpectedSelectionEnd(), shouldFinishComposition) && retry > 0) {
            suggestionHandler.scheduleKeyboardLoad(doLookup, retry - 1);
            return false;
        }

        inputConnection.tryFixLyingCursorPosition();

        if (doLookup) {
            suggestionHandler.scheduleSuggestionLookup(true);
        }

        return true;
    }


    public abstract InputSession onKeyDown(SettingsValues settingsValues, InputEvent event, int inputType);

    public abstract InputSession onBatchInput(SettingsValues settingsValues, SuggestedWords.SuggestedWord word, int inputType);

    public abstract InputSession onBatchInputFinished(SettingsValues settingsValues, SuggestedWords.SuggestedWord word, int inputType);


    public InputController getInputConnection() {
        return inputConnection;
    }

    /**
     * Sends down and up key events with keyEventCode.
     */
    protected void sendKeyPress(int keyEventCode) {
        final long eventTime = SystemClock.uptimeMillis();
        // Down and up share eventTime as their down time, and the up event takes a fresh
        // timestamp.
        inputConnection.sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        inputConnection.sendKeyEvent(new KeyEvent(eventTime, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }


    /**
     * Sends a code point to the editor.
     * <p>
     * Digits, and enter before Jelly Bean, are sent as key presses; everything else is committed
     * as text.
     *
     * @param codePoint the unicode scalar value for this character.
     */
    protected void commitCodePoint(SettingsValues settingsValues, int codePoint) {
        // ASCII digits '0' to '9' map onto KEYCODE_0 to KEYCODE_9 by offset; '7', code 55, becomes
        // KEYCODE_0 + 7.
        if (codePoint >= 48 && codePoint <= 57) {
            sendKeyPress(KeyEvent.KEYCODE_0 + codePoint - 48);
            return;
        }

        if (10 == codePoint && settingsValues.isBeforeJellyBean()) {
            sendKeyPress(KeyEvent.KEYCODE_ENTER);
        } else {
            inputConnection.commitText(StringUtils.newSingleCodePointString(codePoint), 1);
        }
    }

    /**
     * Commits a space when the settings ask for automatic spaces and the connection does not
     * block it.
     *
     * @return true if a space was committed
     */
    protected boolean maybeInsertSpace(SettingsValues settingsValues) {
        if (settingsValues.shouldInsertSpacesAutomatically() && !inputConnection.isAutoSpaceBlocked()) {
            commitCodePoint(settingsValues, Key.CODE_SPACE);
            return true;
        }

        return false;
    }

    /**
     * Commits an opening bracket or quote together with its closing counterpart and places the
     * cursor between them.
     */
    protected boolean maybeAutoPairSymbol(SettingsValues settingsValues, String symbol) {
        if (!settingsValues.isAutoSymbolPairOn()) {
            return false;
        }
        if (!inputConnection.isConnected()) {
            return false;
        }

        final String symbols_open = "([{<「\"";
        final String symbols_close = ")]}>」\"";
        // The two strings are aligned by position, so the opener's index selects its closer: '['
        // is at index 1 and pairs with ']' at index 1.
        final int index = symbols_open.indexOf(symbol);
        if (index == -1) {
            return false;
        }
        final CharSequence closingSymbol = symbols_close.subSequence(index, index + 1);

        // The cursor position is read before committing, so the cursor can be placed between the
        // pair afterwards.
        ExtractedText extracted = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
        int cur = -1;
        if (extracted != null) {
            cur = extracted.selectionStart;
        }
        inputConnection.commitText(symbol, 1);
        if (cur >= 0) {
            inputConnection.commitText(closingSymbol, 1);
            // With the cursor at 5 and symbol "(", the text "()" occupies 5 to 7 and the cursor is
            // set to 6, between the two.
            inputConnection.setSelection(cur + symbol.length(), cur + symbol.length());
        } else {
            // Position unknown: the closer is committed with the cursor left before it.
            inputConnection.commitText(closingSymbol, 0);
        }
        return true;
    }

    protected boolean maybeApplyPeriodShortcut(InputEvent event, InputSession session) {
        // Needs the setting, a space that is not a key repeat, and that space arriving inside the
        // double-space window.
        if (session.settings.isPeriodShortcutEnable() && Key.CODE_SPACE == event.value && !event.isKeyRepeat() && isWithinDoubleSpacePeriod(session)) {
            // Cleared before applying, so the window must be reopened by setLastInputTime before
            // the shortcut can apply again. It stays cleared even when applySentenceSeparator
            // returns false.
            resetLastInputTime();

            return applySentenceSeparator();
        }

        return false;
    }


    /**
     * Commits the sentence separator and a space after the last characters, deleting trailing
     * text before the cursor in some cases.
     *
     * @return true if sentence separator applied
     */
    protected boolean applySentenceSeparator() {
        InputController connection = inputConnection;
        if (!connection.isConnected()) {
            return false;
        }

        // Only the last three chars matter. Fewer come back near the start of the text, and the
        // switch handles one to three.
        final CharSequence lastText = connection.getTextBeforeCursor(3, 0);
        if (lastText == null || lastText.length() <= 0) {
            return false;
        }

        final String sentenceSeparatorAndSpace = SpacingAndPunctuations.getInstance().mSentenceSeparatorAndSpace;
        switch (lastText.length()) {
            // A single char before the cursor always gets the separator and space appended after
            // it.
            case 1: {
                connection.commitText(sentenceSeparatorAndSpace, 1);
                break;
            }

            case 2: {
                // "a " becomes "a" plus the separator and space, with the trailing space replaced.
                // Two spaces get the separator appended after them.
                if (Character.isLetterOrDigit(lastText.charAt(0)) && lastText.charAt(1) == ' ') {
                    connection.deleteTextBeforeCursor(1);
                    connection.commitText(sentenceSeparatorAndSpace, 1);
                } else if (lastText.charAt(0) == ' ' && lastText.charAt(1) == ' ') {
                    connection.commitText(sentenceSeparatorAndSpace, 1);
                } else {
                    return false;
                }

                break;
            }

            case 3: {
                // "a  " drops both spaces, and any other char followed by two spaces keeps them
                // and appends. "hi " drops its single space and becomes "hi" plus the separator
                // and space.
                if (Character.isLetterOrDigit(lastText.charAt(0)) && lastText.charAt(1) == ' ' && lastText.charAt(2) == ' ') {
                    connection.deleteTextBeforeCursor(2);
                    connection.commitText(sentenceSeparatorAndSpace, 1);
                } else if (lastText.charAt(1) == ' ' && lastText.charAt(2) == ' ') {
                    connection.commitText(sentenceSeparatorAndSpace, 1);
                } else if (Character.isLetterOrDigit(lastText.charAt(1)) && lastText.charAt(2) == ' ') {
                    connection.deleteTextBeforeCursor(1);
                    connection.commitText(sentenceSeparatorAndSpace, 1);
                } else {
                    return false;
                }
                break;
            }

            default:
                return false;
        }

        return true;
    }

    protected void commitText(CharSequence text, int newCursorPosition) {
        // Sets text as the composing text with no background span, replacing the current
        // composition rather than committing it.
        commitStyledText(text, newCursorPosition, 0, text.length());
    }

    protected void commitStyledText(CharSequence text, int newCursorPosition, int bgColor, int coloredTextLength) {
        CharSequence text2send = text;
        // A bgColor of 0 means no span. The span covers the first coloredTextLength chars, capped
        // at the text length, so "hello" with 3 colors "hel".
        if (bgColor != 0) {
            final SpannableString spannedText = new SpannableString(text);
            final BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(bgColor);
            final int spanEndPosition = Math.min(coloredTextLength, spannedText.length());
            spannedText.setSpan(backgroundColorSpan, 0, spanEndPosition, Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text2send = spannedText;
        }

        inputConnection.setComposingText(text2send, newCursorPosition);
    }

    protected EditorInfo getCurrentEditorInfo() {
        return inputMethodService.getCurrentInputEditorInfo();
    }


    public void requestMoreSuggestions(int batchId, SuggestedWords.MoreSuggestionsListener suggestionsListener) {
        if (suggestionsListener == null) return;

        // The base class has no extra suggestions and reports null at once; a null listener is
        // ignored.
        suggestionsListener.onGetMoreSuggestedWords(null);
    }

    /**
     * The what value of main-thread messages whose obj is a Runnable for handleMessage to run.
     */
    private final static int MSG_UI_POST_RUNNABLE = 1;

    /**
     * Milliseconds allowed between a key and a following delete before keyPressCount is reset.
     */
    private static final int DELETE_ACCELERATE_TIME = 200;

}
