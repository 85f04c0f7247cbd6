/*
 * Runs the keyboard as an Android input method service. It connects the framework's lifecycle
 * callbacks to three parts: a KeyboardSwitcher that owns the key views, a BaseInputLogic that does
 * the editing, and a suggestion strip that shows candidates. Lifecycle callbacks are ignored until
 * onCreateInputView has set inputViewReady and the app initializer has finished; until then only a
 * loading view is shown, and themeListener.onReload builds the real views once loading ends.
 * Start, finish and suggestion work goes through the nested SuggestionHandler, which queues,
 * coalesces and delays it as numbered messages and can hold back start and finish calls for an 800
 * ms window. Key presses, text and candidate picks go to the input logic, whose InputSession
 * results drive shift-state and suggestion updates, while dictionary loading is handed to
 * IMECoreInterface and reported back through coreListener.
 */
package com.melvalia.inputmethod.imecontrol;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.annotations.UsedForTesting;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.melvalia.inputmethod.AppInitializer;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.stats3.StatsEvents;
import com.melvalia.inputmethod.stats3.StatsReporter;
import com.melvalia.inputmethod.clipboard.DbClipboardHistory;
import com.melvalia.inputmethod.compat.HardwareAccelerationCompat;
import com.melvalia.inputmethod.compat.InsetsListenerCompat;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.engine.IMECoreInterface;
import com.melvalia.inputmethod.event.DismissEvent;
import com.melvalia.inputmethod.event.EventDispatcher;
import com.melvalia.inputmethod.event.InputEvent;
import com.melvalia.inputmethod.event.InputSession;
import com.melvalia.inputmethod.event.SwitchThemeEvent;
import com.melvalia.inputmethod.guide.GuideManager;
import com.melvalia.inputmethod.imecontrol.gesture.GestureTracker;
import com.melvalia.inputmethod.imecontrol.gesture.PointerTrack;
import com.melvalia.inputmethod.imecontrol.gesture.TrackerCallback;
import com.melvalia.inputmethod.imecontrol.inputlogic.BaseInputLogic;
import com.melvalia.inputmethod.imecontrol.inputlogic.InputLogicFactory;
import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.ComposingSpan;
import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.PinyinQwertyInputLogic;
import com.melvalia.inputmethod.imecontrol.permissions.PermissionRequestManager;
import com.melvalia.inputmethod.imecontrol.suggestions.CandidateListener;
import com.melvalia.inputmethod.imecontrol.suggestions.SuggestionStripView;
import com.melvalia.inputmethod.imecontrol.utils.InputTypeUtils;
import com.melvalia.inputmethod.imecontrol.utils.ViewLayoutHelper;
import com.melvalia.inputmethod.imecontrol.utils.WeakHandler;
import com.melvalia.inputmethod.imecontrol.voiceime.VoiceInputManager;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.Keyboard;
import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.KeyboardId;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutSet;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.keyboard.MainKeyboardView;
import com.melvalia.inputmethod.keyboard.NewCandidatesKeyboardView;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.expression.ShareTargetManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiManager;
import com.melvalia.inputmethod.keyboard.old.ContactCandidateEntry;
import com.melvalia.inputmethod.keyboard.old.LanguagePopup;
import com.melvalia.inputmethod.keyboard.resize.KeyboardResizePopup;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.preferences.KeyboardPreferences;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.preferences.SettingsValues;
import com.melvalia.inputmethod.settings.data.ServerApi;
import com.melvalia.inputmethod.settings.ui.dialog.GoogleVoiceImePopup;
import com.melvalia.inputmethod.settings.ui.dialog.VoiceImeDownloadPopup;
import com.melvalia.inputmethod.settings.ui.dialog.VolumeAdjustPopup;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.stats.DailyStatsChecker;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.upload.UploadManager;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class FunnyIME extends InputMethodService implements TrackerCallback, ImeEventListener,
        PermissionRequestManager.PermissionCallback2, CandidateListener,
        KeyboardActionListener, NewCandidatesKeyboardView.MoreCandidatesActionListener {
    static final String TAG = "FunnyIME";
    /**
     * Used as the delay before case 9 releases keyboard memory once the input view has finished.
     */
    static final long MEMORY_RELEASE_DELAY_MS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Set by markThemeChanged when the event dispatcher reports a reset, and consumed by the next
     * onStartInputView, which then calls KeyboardLayoutSet.onKeyboardThemeChanged once and clears
     * it.
     */
    private boolean themeChangePending;
    private LanguagePopup languagePopup;
    /**
     * Looked up from the input view in setInputView, so it is null before that and whenever the
     * layout has no strip. Most callers check hasSuggestionStrip, but getSuggestionStripHeight and
     * isSuggestionLookupPending read it directly and need it present.
     */
    public SuggestionStripView suggestionStrip;
    private KeyboardPreferences keyboardPreferences;
    /**
     * The full input view stored by setInputView. updateFullscreenMode and onComputeInsets lay out
     * against it, and it stays null while only the loading view has been set.
     */
    private View inputView;
    /**
     * Created for inputView in setInputView; onComputeInsets passes every set of insets it
     * computes to this listener.
     */
    private InsetsListenerCompat.InsetsListener insetsListener;
    /**
     * Anchored to the current suggestion strip, so setInputView hides the old popup and builds a
     * new one whenever a view with a strip is set.
     */
    private ComposingPopup composingPopup;
    private InputMethodSwitcher inputMethodSwitcher;
    /**
     * True only for the duration of the showWindow(true) call in showInputWindow, which makes
     * onEvaluateInputViewShown report true during that call.
     */
    private boolean showingWindowRequested;
    private VoiceInputManager voiceInput;
    /**
     * Stored by onStartInput and onStartInputView, and reused by onFinishInputView to record the
     * session that is ending.
     */
    private EditorInfo currentEditorInfo;
    private KeyboardResizePopup keyboardResizePopup;
    private GuideManager guideManager;
    private GestureTracker gestureTracker;
    private EventDispatcher eventDispatcher;
    private BaseInputLogic inputLogic;
    private VolumeAdjustPopup volumeAdjustPopup;
    final SparseArray<Object> extraData = new SparseArray<>(1);
    /**
     * Set by onCreateInputView and cleared by onConfigurationChanged and onDestroy. Together with
     * engineLoading it gates nearly every lifecycle callback.
     */
    private boolean inputViewReady = false;
    /**
     * True while onCreateInputView returns the loading view because the app initializer has not
     * finished; guarded callbacks return early while it is set.
     */
    private boolean engineLoading = false;
    /**
     * Atomic flag set at the end of onCreate and cleared first in onDestroy; subtype changes are
     * ignored while it is false.
     */
    private final AtomicBoolean created = new AtomicBoolean(false);
    @UsedForTesting
    protected final KeyboardSwitcher keyboardSwitcher;
    /**
     * Computed once in the constructor and passed to the switcher each time onCreateInputView
     * builds the keyboard view.
     */
    private final boolean isHardwareAcceleratedDrawingEnabled;
    /**
     * Built in the constructor with a reference to this service, so it exists before onCreate
     * runs.
     */
    public final SuggestionHandler suggestionHandler;

    public GuideManager getGuideManager() {
        return guideManager;
    }

    /**
     * Creates the popup lazily and re-anchors it to the current strip on every call, because
     * setInputView can replace the strip between calls.
     */
    private void showVolumeAdjustPopup() {
        if (volumeAdjustPopup == null) {
            volumeAdjustPopup = new VolumeAdjustPopup(this);
        }
        volumeAdjustPopup.setAnchorView(suggestionStrip);
        volumeAdjustPopup.show();
    }

    /**
     * Does nothing if the popup was never shown, so reload handling can call it unconditionally.
     */
    private void dismissVolumeAdjustPopup() {
        if (volumeAdjustPopup != null) {
            volumeAdjustPopup.dismiss();
        }
    }

    /**
     * Receives theme, language and view events from the EventDispatcher registered in onCreate.
     * onReload, onSuggestionPicked and onKeyboardListChanged skip the ready-and-not-loading guard
     * that the other handlers start with.
     */
    private EventDispatcher.Callback2 themeListener = new EventDispatcher.Callback2() {
        @Override
        public void onReload() {
            // Acts only while the loading view is up. It installs the current theme, builds the
            // real views (onCreateInputView clears engineLoading once initialization has
            // finished), reloads the keyboard, and, if the window is showing, replays both start
            // callbacks so the new views bind to the current editor.
            if (engineLoading) {
                String themId = KeyboardProperties.ThemeId.getValue();
                ThemeManager2.getInstance().installTheme(themId);
                setInputView(onCreateInputView());
                setCandidatesView(onCreateCandidatesView());
                reloadKeyboard();
                if (isInputViewShown()) {
                    onStartInput(getCurrentInputEditorInfo(), false);
                    onStartInputView(getCurrentInputEditorInfo(), false);
                }
            }
        }

        @Override
        public void onReset() {
            // Only flags the change; the layout set is told at the next onStartInputView, so a
            // reset while no view is shown costs nothing now.
            if (!inputViewReady || engineLoading) {
                return;
            }
            markThemeChanged();
        }

        @Override
        public void onViewUpdate(boolean addKeyboard, boolean addSuggestion) {
            if (!inputViewReady || engineLoading) {
                return;
            }
            // Detaches the key and gesture listeners when the keyboard is not being added, and the
            // strip listener when the strip is not. onStartInputView attaches all three again.
            if (!addKeyboard && keyboardSwitcher != null) {
                keyboardSwitcher.setKeyboardActionListener(null);
                keyboardSwitcher.setGestureEventListener(null);
            }
            if (!addSuggestion && suggestionStrip != null) {
                suggestionStrip.setSuggestionStripListener(null);
            }
        }

        @Override
        public void onKeyboardRefresh(boolean reloading, boolean animate) {
            if (!inputViewReady || engineLoading) {
                return;
            }
            // During a reload the volume popup is closed and the loading state shown. With
            // animate, the popup reappears 200 ms after loading stops.
            if (reloading) {
                dismissVolumeAdjustPopup();
                keyboardSwitcher.startLoading(null);
            } else {
                keyboardSwitcher.stopLoading();
                if (animate) {
                    suggestionHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showVolumeAdjustPopup();
                                }
                            },
                            200L
                    );
                }
            }
        }

        @Override
        public void onLanguageChanged(String lang, boolean restart) {
            if (!inputViewReady || engineLoading) {
                return;
            }
            // The tracker is reinitialized only when the event names the language already current
            // in KeyboardProperties; events for other languages are ignored.
            if (gestureTracker != null && KeyboardProperties.CurLanguage.getValue().equals(lang)) {
                gestureTracker.init();
            }
        }

        @Override
        public void onThemeSwitched(SwitchThemeEvent event) {
            if (!inputViewReady || engineLoading) {
                return;
            }
            // Each themed component that currently exists (strip, switcher, composing popup) gets
            // the same event; missing ones are skipped.
            if (suggestionStrip != null) {
                suggestionStrip.onStyleChanged(event);
            }
            if (keyboardSwitcher != null) {
                keyboardSwitcher.onThemeChange(event);
            }
            if (composingPopup != null) {
                composingPopup.applyTheme(event);
            }
        }

        @Override
        public void onSuggestionPicked(SuggestedWords.SuggestedWord word) {
            // Guarded only by the strip's presence, so it also runs while the engine is still
            // loading.
            if (suggestionStrip != null) {
                suggestionStrip.onSuggestionSelected(word);
            }
        }

        @Override
        public void onKeyboardListChanged(List<ContactCandidateEntry> entries) {
            if (suggestionStrip != null) {
                suggestionStrip.applyEntries(entries);
            }
        }
    };

    /**
     * Registered with IMECoreInterface in onCreate and removed in onDestroy; receives the outcome
     * of the language loading started by updateLanguageDictionary.
     */
    private IMECoreInterface.CandidateCallback coreListener = new IMECoreInterface.CandidateCallback() {

        @Override
        public void onCandidate(String language, int result) {
            // A result for any language other than the current one is ignored, so a stale result
            // does not stop the loading indicator for the language now in use.
            if (!KeyboardProperties.CurLanguage.getValue().equals(language)) {
                return;
            }

            keyboardSwitcher.stopLoading();
            // A negative result still stops the loading indicator but does not trigger the
            // dictionary update.
            if (result >= 0 && isInputViewShown()) {
                FunnyIME.this.updateLanguageDictionary();
            }
        }
    };
    /**
     * Set by onSuggestionsShown when it receives at most one suggestion. While it is true,
     * isSuggestionLookupPending reports a lookup as pending, so no new ones are queued.
     * commitEvent and onStartInputView clear it.
     */
    private boolean suggestionsDirty = false;
    /**
     * Set by onFocusLost and cleared by onKeyboardHidden. While set, selection changes neither
     * update the shift state nor schedule lookups, and postSuggestionMessage queues nothing.
     */
    private boolean selectionLocked = false;
    /**
     * The list most recently passed through showSuggestions to the input logic; it starts as the
     * empty list.
     */
    private SuggestedWords lastSuggestions = SuggestedWords.getEmpty();
    /**
     * The last list given to onSuggestionsShown, empty until the first call.
     */
    private SuggestedWords pendingSuggestions = SuggestedWords.getEmpty();

    /**
     * Turns deferred work into messages on a WeakHandler that holds the service; every handler
     * first reads getRef() and drops the work when it is null. Codes in use: 0 shift, 3
     * suggestions, 4 and 10 input-logic restart, 7 keyboard load, 9 memory release, 11 dictionary
     * update. Message 1 has no case and only marks an 800 ms window during which start and finish
     * calls are recorded instead of run.
     */
    public static final class SuggestionHandler extends WeakHandler<FunnyIME> {
        /**
         * Read from resources by loadDelays; until then both delays are zero, which makes the
         * delayed posts run on the next loop pass.
         */
        private int suggestionDelayMs;
        private int shiftUpdateDelayMs;
        /**
         * Set by suspendInput; the next startInput with resume true turns it into restartNeeded.
         */
        private boolean inputSuspended;
        /**
         * Consumed by the next startInputView, which posts message 1 to open the deferral window.
         */
        private boolean restartNeeded;
        /**
         * These three flags record calls that arrived while message 1 was queued;
         * applyPendingInput replays them and clears them.
         */
        private boolean pendingStartInput;
        private boolean pendingFinishView;
        private boolean pendingFinish;
        /**
         * Editor of the last view start, cleared by finishInputView. startInputView compares a new
         * editor with it to drop a repeated start inside the window.
         */
        private EditorInfo lastEditorInfo;

        public SuggestionHandler(@NonNull FunnyIME inputMethodService) {
            super(inputMethodService);
        }

        /**
         * Must run before the delayed schedulers are used, which onCreate ensures; resources
         * cannot be read without a live service.
         */
        public void loadDelays() {
            FunnyIME core = getRef();
            if (core == null) {
                return;
            }
            Resources resources = core.getResources();
            suggestionDelayMs = resources.getInteger(R.integer.config_delay_in_milliseconds_to_update_suggestions);
            shiftUpdateDelayMs = resources.getInteger(R.integer.config_delay_in_milliseconds_to_update_shift_state);
        }

        @Override
        public void handleMessage(Message msg) {
            FunnyIME core = getRef();
            if (core == null) {
                return;
            }

            // msg.what selects the action; codes missing from the switch, including 1, fall
            // through and do nothing.
            switch (msg.what) {
                case 0:
                    // The auto-caps mode is read when the message is delivered, not when it was
                    // scheduled, so the shift state matches the text at that moment.
                    core.keyboardSwitcher.requestUpdatingShiftState(core.getCurrentAutoCapsState());
                    break;
                case 3: {
                    // arg1 encodes the result: 0 means set the strip only, 1 means also show the
                    // gesture preview with autocorrect, any other value means without it.
                    if (msg.arg1 == 0) {
                        core.setSuggestions((SuggestedWords) msg.obj);
                    } else {
                        core.onSuggestionsChanged((SuggestedWords) msg.obj, msg.arg1 == 1);
                    }
                    break;
                }
                // Cases 4 and 10 both restart the input logic's view state and differ only in the
                // flag: false for a lookup, true for a refresh.
                case 4:
                    core.inputLogic.onStartInputView(core.getCurrentSettings(), false);
                    break;
                case 7: {
                    SettingsValues curSetting = core.getCurrentSettings();
                    // The keyboard is reloaded and the strip shown only when composing could be
                    // finished. arg1 carries the resume flag and arg2 the retries left from
                    // scheduleKeyboardLoad.
                    if (core.inputLogic.tryFinishComposing(msg.arg1 == 1, msg.arg2, this)) {
                        core.keyboardSwitcher.loadKeyboard(core.getCurrentInputEditorInfo(), curSetting, core.getCurrentAutoCapsState());
                        if (core.hasSuggestionStrip()) {
                            core.suggestionStrip.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                // Reached only after the view has stayed finished for the whole delay, because
                // every startInputView cancels this message.
                case 9:
                    core.deallocateKeyboardMemory();
                    break;
                case 10:
                    core.inputLogic.onStartInputView(core.getCurrentSettings(), true);
                    break;
                case 11:
                    core.updateLanguageDictionary();
                    break;
            }
        }

        /**
         * Drops any queued update first, so several reloads in a row produce a single dictionary
         * update.
         */
        public void scheduleLanguageUpdate() {
            removeMessages(11);
            sendMessage(obtainMessage(11));
        }

        public void scheduleSuggestionLookup(boolean useDelay) {
            postSuggestionMessage(useDelay, false);
        }

        public void scheduleSuggestionRefresh(boolean useDelay) {
            postSuggestionMessage(useDelay, true);
        }

        /**
         * Both 4 and 10 are removed before posting, so at most one of them is queued and the
         * newest call wins. For example, scheduleSuggestionLookup(true) followed by
         * scheduleSuggestionRefresh(false) leaves only an immediate 10. Nothing is queued when the
         * settings need no lookup or the selection is locked.
         */
        private void postSuggestionMessage(boolean useDelay, boolean refresh) {
            FunnyIME core = getRef();
            if (core == null) {
                return;
            }
            if (!core.getCurrentSettings().needsToLookupSuggestions() || core.selectionLocked) {
                return;
            }

            removeMessages(4);
            removeMessages(10);
            int what = refresh ? 10 : 4;
            if (useDelay) {
                sendMessageDelayed(obtainMessage(what), suggestionDelayMs);
            } else {
                sendMessage(obtainMessage(what));
            }
        }

        public void scheduleKeyboardLoad(boolean resume, int retries) {
            // Coalesced, so only the most recent resume flag and retry count are used.
            removeMessages(7);
            sendMessage(obtainMessage(7, resume ? 1 : 0, retries, null));
        }

        /**
         * Coalesced and delayed by shiftUpdateDelayMs, so a burst of input results produces a
         * single shift update after the last one.
         */
        public void scheduleShiftRefresh() {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), shiftUpdateDelayMs);
        }

        /**
         * Not coalesced on its own; finishInputView checks hasMemoryReleasePending before calling
         * this, and startInputView cancels it.
         */
        public void scheduleMemoryRelease() {
            sendMessageDelayed(obtainMessage(9), MEMORY_RELEASE_DELAY_MS);
        }

        public void cancelMemoryRelease() {
            removeMessages(9);
        }

        public boolean hasMemoryReleasePending() {
            return hasMessages(9);
        }

        /**
         * Called on an orientation change. It closes the deferral window, forgets any deferred
         * calls and marks input as suspended. If the view is showing, it also has the switcher
         * save the keyboard state.
         */
        public void suspendInput() {
            removeMessages(1);
            clearPendingFlags();
            inputSuspended = true;
            FunnyIME core = getRef();
            if (core == null) {
                return;
            }
            if (core.isInputViewShown()) {
                core.keyboardSwitcher.saveKeyboardState();
            }
        }

        private void clearPendingFlags() {
            pendingFinishView = false;
            pendingFinish = false;
            pendingStartInput = false;
        }

        /**
         * Replays deferred calls in lifecycle order (finish the view, finish the session, start
         * again) and then clears the flags. pendingFinish also serves as the finishingInput
         * argument for the view finish.
         */
        private void applyPendingInput(FunnyIME core, EditorInfo info, boolean resume) {
            if (pendingFinishView) {
                core.finishInputView(pendingFinish);
            }
            if (pendingFinish) {
                core.finishInputSession();
            }
            if (pendingStartInput) {
                core.restartInput(info, resume);
            }
            clearPendingFlags();
        }

        /**
         * Inside the window the start is only recorded. Otherwise a suspended input started with
         * resume becomes restartNeeded, any deferred calls are replayed, and the framework start
         * runs.
         */
        public void startInput(EditorInfo info, boolean resume) {
            if (hasMessages(1)) {
                pendingStartInput = true;
                return;
            }
            if (inputSuspended && resume) {
                inputSuspended = false;
                restartNeeded = true;
            }
            FunnyIME core = getRef();
            if (core == null) {
                return;
            }
            applyPendingInput(core, info, resume);
            core.restartInput(info, resume);
        }

        public void startInputView(EditorInfo info, boolean resume) {
            // A repeated view start for an equivalent editor inside the window is dropped together
            // with any deferred calls.
            if (hasMessages(1) && KeyboardId.equivalentEditorInfoForKeyboard(info, lastEditorInfo)) {
                clearPendingFlags();
                return;
            }

            // Opens the 800 ms window after a resumed restart, so start and finish calls arriving
            // shortly afterwards are deferred as flags.
            if (restartNeeded) {
                restartNeeded = false;
                clearPendingFlags();
                sendMessageDelayed(obtainMessage(1), 800L);
            }

            FunnyIME core = getRef();
            if (core != null) {
                applyPendingInput(core, info, resume);
                core.restartInputView(info, resume);
                lastEditorInfo = info;
            }
            // Every view start cancels a pending memory release, so the keyboard stays allocated
            // while it is in use.
            cancelMemoryRelease();
        }

        /**
         * Deferred inside the window; otherwise the view finishes, the remembered editor is
         * cleared, and a memory release is queued unless one is already waiting.
         */
        public void finishInputView(boolean terminate) {
            if (hasMessages(1)) {
                pendingFinishView = true;
                return;
            }
            FunnyIME core = getRef();
            if (core != null) {
                core.finishInputView(terminate);
                lastEditorInfo = null;
            }
            // Schedules at most one delayed release. If the view stays finished for
            // MEMORY_RELEASE_DELAY_MS (10,000 ms), case 9 deallocates keyboard memory.
            if (!hasMemoryReleasePending()) {
                scheduleMemoryRelease();
            }
        }

        /**
         * Deferred inside the window; otherwise deferred calls are replayed with a null editor
         * before the framework session finishes.
         */
        public void finishInput() {
            if (hasMessages(1)) {
                pendingFinish = true;
                return;
            }
            FunnyIME core = getRef();
            if (core != null) {
                applyPendingInput(core, null, false);
                core.finishInputSession();
            }
        }
    }

    /**
     * Runs before onCreate, so it only takes the switcher singleton, checks hardware acceleration
     * and builds the handler; preferences and views are set up later.
     */
    public FunnyIME() {
        LogUtils.log(TAG, "lifecycle-FunnyIME");
        this.keyboardSwitcher = KeyboardSwitcher.getInstance();
        isHardwareAcceleratedDrawingEnabled = HardwareAccelerationCompat.isHardwareAccelerated(this);
        suggestionHandler = new SuggestionHandler(this);
    }

    @Override
    public void onCreate() {
        LogUtils.log(TAG, "lifecycle-onCreate");
        super.onCreate();

        // The preferences are initialized before reloadSettings, which also needs
        // inputMethodSwitcher set just below.
        keyboardPreferences = (KeyboardPreferences) MyPreferencesManager.getPreferences(MyPreferencesManager.GROUP_KEYBOARD);
        keyboardPreferences.init();
        InputMethodSwitcher.init(this);
        inputMethodSwitcher = InputMethodSwitcher.getInstance();
        KeyboardSwitcher.init(this);
        SoundManager.getInstance();
        // Initialized here and released in onDestroy; the first keyboard open of the day also
        // reaches it through onStartInputView.
        UploadManager.getInstance(this).init();
        // Built once per service and released in onDestroy; onStartInputView prepares it for each
        // editor.
        voiceInput = new VoiceInputManager(this);
        suggestionHandler.loadDelays();
        // Without emoji support the fast-input option is switched off and applied before the guide
        // manager and settings read it.
        if (!EmojiManager.getInstance().isEmojiSupported()) {
            KeyboardProperties.ShowFastinput.setValueAndApply(false);
        }
        guideManager = GuideManager.getInstance(this);
        guideManager.disableFastInputOnSmallScreen();
        reloadSettings();
        DbClipboardHistory.getInstance().start();
        keyboardResizePopup = new KeyboardResizePopup(this);
        // From here on, dictionary results reach coreListener; onDestroy sets the listener back to
        // null.
        IMECoreInterface.getInstance().setResultListener(coreListener);
        gestureTracker = new GestureTracker(this);
        eventDispatcher = new EventDispatcher();
        eventDispatcher.setListener(themeListener);
        // Set last, so onCurrentInputMethodSubtypeChanged ignores subtype changes until every
        // member above exists.
        created.set(true);
    }

    /**
     * Rebuilds the current SettingsValues from the active subtype locale and the current editor's
     * attributes. Callers read the result afterwards through getCurrentSettings.
     */
    void reloadSettings() {
        Locale locale = inputMethodSwitcher.getLocale2();
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        InputAttributes inputAttributes = new InputAttributes(editorInfo, getPackageName());
        keyboardPreferences.loadSettings(locale, inputAttributes, null);
    }

    /**
     * Chooses how the current language is loaded. zh_CN is skipped. A language whose layout is
     * enabled has its dictionary loaded into the core together with the keyboard's letter
     * division. A language that is only supported shows a loading message and is passed to
     * setInputText, and coreListener later stops the loading view.
     */
    void updateLanguageDictionary() {
        String lang = KeyboardProperties.CurLanguage.getValue();
        if ("zh_CN".equals(lang)) {
            return;
        }

        boolean isCompose = ThemeManager2.isLayoutEnabled(lang);
        boolean isCompletion = ThemeManager2.isLayoutSupported(lang);
        MainKeyboardView mainKeyboardView = keyboardSwitcher.getMainKeyboardView();
        if (mainKeyboardView != null) {
            // The main view is told whether a main dictionary is available before any loading
            // starts, in both branches below.
            mainKeyboardView.setMainDictionaryAvailability(isCompose);
        }
        IMECoreInterface imeci = IMECoreInterface.getInstance();
        if (isCompose) {
            Keyboard keyboard = keyboardSwitcher.getKeyboard();
            // With no keyboard loaded nothing is sent to the core; a later reloadKeyboard
            // schedules another update.
            if (keyboard != null) {
                imeci.loadLanguage(lang, keyboard.getLetterDiv(lang));
                imeci.setKeyboard(keyboard);
            }
        } else if (isCompletion) {
            keyboardSwitcher.startLoading(getString(R.string.covert_solib_to_sys_loading));
            imeci.setInputText(lang);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.log(TAG, "lifecycle-onDestroy");
        // The guards are cleared first, so framework callbacks arriving during teardown return
        // early.
        inputViewReady = false;
        engineLoading = false;
        created.set(false);
        DbClipboardHistory.getInstance().stop();
        // Detached before the preferences and the input logic are released, so late core results
        // are no longer delivered to this instance.
        IMECoreInterface.getInstance().setResultListener(null);
        keyboardPreferences.onDestroy();
        if (eventDispatcher != null) {
            eventDispatcher.unregister();
        }
        UploadManager.getInstance(this).release();
        if (voiceInput != null) {
            voiceInput.release(this);
        }
        if (suggestionStrip != null) {
            suggestionStrip.setSuggestionStripListener(null);
        }
        // Both switcher listeners are cleared, because the switcher is a singleton that outlives
        // this service.
        if (null != keyboardSwitcher) {
            keyboardSwitcher.setKeyboardActionListener(null);
            keyboardSwitcher.setGestureEventListener(null);
        }
        // Static state in the switcher, factory cache and controller is reset, so a new service
        // instance starts without it.
        InputMethodSwitcher.reset();
        InputLogicFactory.clearCache();
        if (inputLogic != null) {
            inputLogic.stop();
        }
        InputController.reset();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.log(TAG, "lifecycle-onConfigurationChanged");
        // Only an actual orientation change relative to the loaded settings acts here. Clearing
        // inputViewReady turns the guarded callbacks into no-ops until onCreateInputView runs
        // again.
        if (inputViewReady && !engineLoading
                && getCurrentSettings().getDisplayOrientation() != newConfig.orientation) {
            inputViewReady = false;
            suggestionHandler.suspendInput();
            if (null != inputLogic) {
                // Ends any open batch in the input logic before the switcher handles the
                // orientation change.
                inputLogic.onEndBatch();
            }
            keyboardSwitcher.onOrientationChange();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onViewClicked(boolean focusChanged) {
        LogUtils.log(TAG, "lifecycle-onViewClicked_focusChanged" + focusChanged);
        super.onViewClicked(focusChanged);
        if (!inputViewReady || engineLoading) {
            return;
        }
        if (focusChanged) {
            // A focus change posts a DismissEvent on the default EventBus.
            EventBus.getDefault().post(new DismissEvent());
        }
    }

    @Override
    public View onCreateInputView() {
        // Marked ready even when the loading view is returned; engineLoading then tells the
        // guarded callbacks to wait.
        inputViewReady = true;
        if (!AppInitializer.getInstance().isInitialized()) {
            engineLoading = true;
            // themeListener.onReload later builds the real view once loading has ended.
            return keyboardSwitcher.getInitLoadingView();
        }
        engineLoading = false;
        // Resize information is loaded for the current orientation before the keyboard view is
        // created.
        KeyboardSize.loadResizeInfo(this,
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (hasSuggestionStrip()) {
            // The old strip is released because the view created below contains its own, which
            // setInputView looks up.
            suggestionStrip.release();
        }
        // Each new view gets a fresh input logic from the factory, and later callbacks use that
        // instance.
        inputLogic = InputLogicFactory.getInputLogic(this, this);
        StatsEvents.onStop();
        View view = keyboardSwitcher.onCreateInputView(isHardwareAcceleratedDrawingEnabled);
        // The service receives key actions and the gesture tracker receives touch gestures from
        // the new view.
        keyboardSwitcher.setKeyboardActionListener(this);
        keyboardSwitcher.setGestureEventListener(gestureTracker);
        return view;
    }

    @Override
    public void setInputView(View view) {
        LogUtils.log(TAG, "lifecycle-setInputView:" + view);
        super.setInputView(view);
        // Still initializing: only the loading view is laid out.
        if (inputViewReady && engineLoading) {
            // Any other view set during loading is passed to the framework but neither stored nor
            // laid out here.
            if (view.getId() == R.id.keyborad_init_dialog) {
                adjustWindowLayout(view);
            }
            return;
        }

        inputView = view;
        // The insets listener is recreated for each new view, because it is bound to that view.
        insetsListener = InsetsListenerCompat.createInsetsListener(inputView);
        adjustWindowLayout(inputView);
        // May be null when the view has no strip; everything that depends on it is wired only when
        // it exists.
        suggestionStrip = (SuggestionStripView) view.findViewById(R.id.suggestion_strip_view);
        if (hasSuggestionStrip()) {
            suggestionStrip.updateHeight();
            suggestionStrip.setSuggestionStripListener(this);
            keyboardResizePopup.setSuggestionStrip(suggestionStrip);
            guideManager.setSuggestionStrip(suggestionStrip);
            // The old popup is hidden before it is replaced, because it is anchored to the
            // previous strip.
            if (null != composingPopup) {
                composingPopup.hidePopup();
            }
            composingPopup = new ComposingPopup(suggestionStrip);
            // More-candidate actions from the keyboard come back to this service through its
            // MoreCandidatesActionListener methods.
            keyboardSwitcher.setMoreCandidatesActionListener(this);
        }
    }

    /**
     * Only logs and does not call the framework, so the framework's candidates area is never set
     * from here; candidates appear in the strip instead.
     */
    @Override
    public void setCandidatesView(View view) {
        LogUtils.log(TAG, "lifecycle-setCandidatesView:" + view);
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        LogUtils.log(TAG, "lifecycle-onStartInput_restarting:" + restarting);
        // Ignored until a real input view exists; otherwise the editor is kept and the handler
        // decides whether to run the start now or defer it.
        if (!inputViewReady || engineLoading) {
            return;
        }
        currentEditorInfo = editorInfo;
        suggestionHandler.startInput(editorInfo, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        if (!inputViewReady || engineLoading) {
            return;
        }
        currentEditorInfo = editorInfo;
        // A new view start clears the dirty mark, so lookups can be scheduled again.
        suggestionsDirty = false;
        // A theme reset flagged earlier is applied once, before the keyboard is loaded for this
        // editor.
        if (themeChangePending) {
            KeyboardLayoutSet.onKeyboardThemeChanged();
            themeChangePending = false;
        }
        StatsReporter.getInstance().reportAll();
        // On the first keyboard open of the day, pending uploads are synced, auto upload is turned
        // off, and the server is checked for lexicon, upgrade, theme and sound updates.
        if (DailyStatsChecker.checkFirstKeyboardOpenForOther()) {
            UploadManager.getInstance(this).syncPending();
            UploadManager.getInstance(this).setAutoUpload(false);
            ServerApi.checkLexiconUpload();
            ServerApi.checkUpgrade();
            ServerApi.checkNewThemeAndSound();
        }
        // The session is recorded with the input logic's connection before the handler starts the
        // view or defers it.
        UploadManager.getInstance(this).recordInputSession(editorInfo, getInputController());
        suggestionHandler.startInputView(editorInfo, restarting);
        // The listeners are attached again on every start, because onViewUpdate or onDestroy may
        // have cleared them on the shared switcher.
        if (null != keyboardSwitcher) {
            keyboardSwitcher.setKeyboardActionListener(this);
            keyboardSwitcher.setGestureEventListener(gestureTracker);
        }
        if (null != suggestionStrip) {
            suggestionStrip.setSuggestionStripListener(this);
            suggestionStrip.clearToolbar();
            // The strip gets the connection of the current input logic, which changes whenever
            // inputLogic is replaced.
            suggestionStrip.setRichInputConnection(getInputController());
        }
        if (voiceInput != null) {
            voiceInput.prepare();
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        if (!inputViewReady || engineLoading) {
            return;
        }
        // Skipped until an input logic exists. The session is recorded with the editor saved at
        // start, the handler finishes the view or defers it, popups close, and the strip is
        // cleared without sending a key, because switchToAlphaKeyboard(false) skips the code
        // input.
        if (null != inputLogic) {
            UploadManager.getInstance(this).recordInputSession(currentEditorInfo, getInputController());
            StatsEvents.onLaunch();
            suggestionHandler.finishInputView(finishingInput);
            keyboardResizePopup.dismiss();
            dismissVolumeAdjustPopup();
            switchToAlphaKeyboard(false);
        }
    }

    @Override
    public void onFinishInput() {
        if (!inputViewReady || engineLoading) {
            return;
        }
        // The handler defers the session finish while message 1 is queued; otherwise it replays
        // deferred calls and then finishes.
        suggestionHandler.finishInput();
    }

    private void markThemeChanged() {
        themeChangePending = true;
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(final InputMethodSubtype subtype) {
        LogUtils.log(TAG, "lifecycle-onCurrentInputMethodSubtypeChanged:" + subtype.getLocale());
        if (!created.get()) {
            return;
        }
        try {
            // Util.assertMainThread throws IllegalArgumentException when the call is off the main
            // thread; the catch below then reposts the whole call through suggestionHandler.
            Util.assertMainThread();
            if (!inputViewReady || engineLoading) {
                return;
            }
            String lang = KeyboardProperties.CurLanguage.getValue();
            String next = subtype.getLocale();
            // A subtype whose locale matches the language already current is ignored.
            if (TextUtils.equals(lang, next)) {
                return;
            }
            inputMethodSwitcher.selectSubtype(subtype);
            // The language string is read back from the switcher after the subtype is selected,
            // not taken directly from the subtype.
            lang = com.android.inputmethod.latin.common.LocaleUtils.getLocaleString(inputMethodSwitcher.getLocale2());
            ThemeManager2.getInstance().setLanguage(lang);
            keyboardSwitcher.onSubtypeChanged();
            if (null != inputLogic) {
                // The outgoing input logic receives the current settings before the factory's
                // logic for the new subtype replaces it.
                inputLogic.onSettingsUpdated(getCurrentSettings());
            }
            inputLogic = InputLogicFactory.getInputLogic(this, this);
            // The new logic is started at once only when the keyboard is on screen; otherwise the
            // next view start sets it up.
            if (isKeyboardVisible()) {
                inputLogic.onStartInput(getCurrentSettings());
            }

            // The strip is cleared, the keyboard and dictionary are reloaded, the no-lexicon guide
            // may appear, and gestures are reinitialized for the new language.
            refreshSuggestions();
            reloadKeyboard();
            guideManager.showNoLexiconGuide();
            gestureTracker.init();
        } catch (IllegalArgumentException e) {
            // Retry on the main thread.
            suggestionHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCurrentInputMethodSubtypeChanged(subtype);
                }
            });
        }
    }

    public void resetInputLogic() {
        inputLogic.onResume();
    }

    /**
     * Runs the framework start; on a restart the strip is cleared so earlier candidates do not
     * appear against the restarted text.
     */
    void restartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        if (restarting && suggestionStrip != null) {
            suggestionStrip.clearSuggestions();
        }
    }

    /**
     * Does the actual view start and is reached only through SuggestionHandler.startInputView. The
     * framework call and the theme update run before the checks for a null editor or a missing
     * main keyboard view, and either check ends the method early.
     */
    protected void restartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        final KeyboardSwitcher switcher = keyboardSwitcher;
        switcher.updateKeyboardTheme();
        final MainKeyboardView mainKeyboardView = switcher.getMainKeyboardView();
        // If we are starting input in a different text field from before, we'll have to reload
        // settings, so currentSettingsValues can't be final.
        SettingsValues currentSettingsValues = getCurrentSettings();

        if (editorInfo == null) {
            LogUtils.log(TAG, "Null EditorInfo in onStartInputView()");
            return;
        }
        if (mainKeyboardView == null) {
            return;
        }
        inputMethodSwitcher.ensureSubtype(this,
                getWindow().getWindow().getAttributes().token);
        final boolean inputTypeChanged = !currentSettingsValues.isSameInputType(editorInfo);
        // For example, restarting with the same input type gives false, so only the alphabet reset
        // and shift update below run; a start with restarting false always counts as a different
        // text field.
        final boolean isDifferentTextField = !restarting || inputTypeChanged;
        updateFullscreenMode();
        if (isDifferentTextField
                || !currentSettingsValues.hasSameOrientation(getResources().getConfiguration())) {
            // Settings are rebuilt for a new field or when the loaded settings were made for
            // another orientation.
            reloadSettings();
        }

        inputLogic.onStartInput(currentSettingsValues);

        final InputController controller = getInputController();
        final EditorInfo ei = editorInfo;
        // When the caches cannot be reloaded, keyboard loading is deferred to case 7 with 5
        // retries. Otherwise composition is reset and a delayed refresh is queued, unless one is
        // already pending.
        final boolean didReload = controller.resetCachesUponCursorMove(ei.initialSelStart, ei.initialSelEnd, false);
        if (!didReload) {
            suggestionHandler.scheduleKeyboardLoad(isDifferentTextField, 5);
        } else {
            // After a successful cache reset the controller corrects its cursor position before a
            // refresh is considered.
            controller.tryFixLyingCursorPosition();
            if (currentSettingsValues.needsToLookupSuggestions()) {
                if (!isSuggestionLookupPending()) {
                    suggestionHandler.scheduleSuggestionRefresh(true);
                }
            }
        }
        if (isDifferentTextField) {
            // For a new field the old key view is closed and settings are read again, because
            // reloadSettings may have replaced them.
            mainKeyboardView.closing();
            currentSettingsValues = getCurrentSettings();

            switcher.loadKeyboard(editorInfo, currentSettingsValues, getCurrentAutoCapsState());
            suggestionHandler.scheduleLanguageUpdate();
            reloadKeyboard();
            // When loading was handed to case 7, the keyboard state just loaded is saved by the
            // switcher.
            if (!didReload) {
                switcher.saveKeyboardState();
            }
        } else if (restarting) {
            // A restart in the same field keeps the keyboard but returns it to the alphabet layout
            // and recomputes shift.
            switcher.resetKeyboardStateToAlphabet(getCurrentAutoCapsState());
            switcher.requestUpdatingShiftState(getCurrentAutoCapsState());
        }
        // The strip is cleared on every path that gets this far; then key preview, sliding
        // preview, gesture handling and swipe options are applied from settings.
        refreshSuggestions();
        mainKeyboardView.setKeyPreviewPopupEnabled(
                currentSettingsValues.isKeyPreviewPopupOn(),
                currentSettingsValues.getKeyPreviewPopupDismissDelay());
        mainKeyboardView.setSlidingKeyInputPreviewEnabled(true);
        mainKeyboardView.setGestureHandlingEnabledByEditor(
                currentSettingsValues.canShowSuggestionsEditor());
        mainKeyboardView.setKeySwipeUpEnable(KeyboardProperties.KeyGlideUpOpen.getValue());
        mainKeyboardView.setKeySwipeDownEnable(KeyboardProperties.KeyGlideDownOpen.getValue());
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        Keyboard keyboard = keyboardSwitcher.getKeyboard();
        if (EmojiManager.getInstance().isEmojiSupported() && DisplayUtils.isLargeScreen()
                && keyboard != null  && keyboard.mId.isAlphabetKeyboard()) {
            guideManager.scheduleFastInputTips();
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        final MainKeyboardView mainKeyboardView = keyboardSwitcher.getMainKeyboardView();
        if (mainKeyboardView != null) {
            mainKeyboardView.closing();
        }
        keyboardSwitcher.onHideWindow();
        if (hasSuggestionStrip()) {
            suggestionStrip.closeEditPopup();
        }
    }

    /**
     * Framework finish followed by closing the key view; reached from
     * SuggestionHandler.finishInput or from a replayed deferred finish.
     */
    void finishInputSession() {
        super.onFinishInput();
        final MainKeyboardView mainKeyboardView = keyboardSwitcher.getMainKeyboardView();
        if (mainKeyboardView != null) {
            mainKeyboardView.closing();
        }
    }

    /**
     * After the framework finish, the composing popup is hidden and the input logic reloads its
     * state.
     */
    protected void finishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        resetSuggestionViews();
    }

    private void resetSuggestionViews() {
        if (null != composingPopup) {
            composingPopup.hidePopup();
        }
        if (inputLogic != null) {
            inputLogic.reloadState();
        }
    }

    /**
     * Called by case 9 once the view has stayed finished for MEMORY_RELEASE_DELAY_MS.
     */
    protected void deallocateKeyboardMemory() {
        keyboardSwitcher.deallocateMemory();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        LogUtils.log(TAG, "lifecycle-onUpdateSelection:" + oldSelStart + ", " + oldSelEnd + "; " + newSelStart + ", " + newSelEnd+ "; " + candidatesStart + ", " + candidatesEnd);
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        final SettingsValues currentSettings = getCurrentSettings();
        // The framework is told about every move; the rest runs only with a visible input view and
        // an input logic.
        if (!isInputViewShown() || null == inputLogic) {
            return;
        }
        // The input logic decides whether this move needs a shift and suggestion update.
        final boolean selectionChanged = inputLogic.onUpdateSelection(oldSelStart,
                oldSelEnd, newSelStart, newSelEnd, currentSettings);

        if (selectionChanged && !selectionLocked) {
            keyboardSwitcher.requestUpdatingShiftState(getCurrentAutoCapsState());

            if (currentSettings.needsToLookupSuggestions()) {
                // No new lookup is queued while the strip shows panel content or the last list
                // shown was marked dirty.
                if (!isSuggestionLookupPending()) {
                    suggestionHandler.scheduleSuggestionLookup(true);
                }
            }
        }
    }

    @Override
    public void onExtractedTextClicked() {
        LogUtils.log(TAG, "lifecycle-onExtractedTextClicked");
        final SettingsValues currentSettings = getCurrentSettings();
        if (currentSettings.needsToLookupSuggestions()) {
            return;
        }
        super.onExtractedTextClicked();
    }

    @Override
    public void onExtractedCursorMovement(int dx, int dy) {
        LogUtils.log(TAG, "lifecycle-onExtractedCursorMovement");
        final SettingsValues currentSettings = getCurrentSettings();
        if (currentSettings.needsToLookupSuggestions()) {
            return;
        }
        super.onExtractedCursorMovement(dx, dy);
    }

    @Override
    public void hideWindow() {
        LogUtils.log(TAG, "lifecycle-hideWindow");
        super.hideWindow();
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        LogUtils.log(TAG, "lifecycle-onDisplayCompletions");
        // Completions supplied by the editor are used only when the settings enable them.
        if (!getCurrentSettings().isApplicationSpecifiedCompletionsOn()) {
            return;
        }
        // The input logic is paused before the strip shows completions from the editor.
        inputLogic.onPause();
        // A null array clears the strip instead of showing anything.
        if (completions == null) {
            refreshSuggestions();
            return;
        }

        final ArrayList<SuggestedWords.SuggestedWord> suggestionsList = SuggestedWords.fromCompletionInfos(completions);
        final SuggestedWords suggestions = new SuggestedWords(suggestionsList,
                null, false,
                0);
        showSuggestions(suggestions);
    }

    /**
     * Returns 0 for a hidden or gone strip, so the inset calculation leaves no room for it; the
     * strip must exist.
     */
    public int getSuggestionStripHeight() {
        if (suggestionStrip.getVisibility() == View.VISIBLE) {
            return suggestionStrip.getHeight();
        }
        return 0;
    }

    /**
     * Forces the view to show during the showWindow call through showingWindowRequested, then
     * resets the flag; reload additionally rebuilds the keyboard.
     */
    public void showInputWindow(boolean reload) {
        showingWindowRequested = true;
        showWindow(true);
        showingWindowRequested = false;
        if (reload) {
            reloadKeyboard();
        }
    }

    public void hideInputWindow() {
        showWindow(false);
    }

    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        LogUtils.log(TAG, "lifecycle-onShowInputRequested");
        // With a hardware keyboard, every show request is accepted regardless of flags.
        if (keyboardPreferences.getCurrent().isHasHardwareKeyboard()) {
            return true;
        }
        return super.onShowInputRequested(flags, configChange);
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        // True while showInputWindow is showing the window; otherwise the framework decides.
        if (showingWindowRequested) {
            return true;
        }
        return super.onEvaluateInputViewShown();
    }

    @Override
    public void updateFullscreenMode() {
        // After the framework updates fullscreen mode, the window and input view heights are
        // recomputed for the new mode.
        super.updateFullscreenMode();
        adjustWindowLayout(inputView);
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Fullscreen requires no hardware keyboard, framework approval, the
        // config_use_fullscreen_mode resource, and an editor without IME_FLAG_NO_FULLSCREEN; any
        // one failing gives false.
        if (getCurrentSettings().isHasHardwareKeyboard()) {
            return false;
        }
        final boolean fullscreenAllowed = getResources().getBoolean(R.bool.config_use_fullscreen_mode);
        if (!super.onEvaluateFullscreenMode() || !fullscreenAllowed) {
            return false;
        }
        final EditorInfo ei = getCurrentInputEditorInfo();
        if (ei != null && (ei.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0) {
            return false;
        } else {
            return true;
        }
    }

    private void adjustWindowLayout(View window) {
        final Window w = getWindow().getWindow();
        // The window height is set to MATCH_PARENT even when no view is given.
        ViewLayoutHelper.setWindowHeight(w, ViewGroup.LayoutParams.MATCH_PARENT);
        if (window == null) {
            return;
        }
        // Fullscreen wraps the input area and view to their content; otherwise both fill the
        // parent, with the input area kept at the bottom.
        final int inputHeight = isFullscreenMode()
                ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        View view = w.findViewById(android.R.id.inputArea);
        ViewLayoutHelper.setViewHeight(view, inputHeight);
        ViewLayoutHelper.setGravity(view, Gravity.BOTTOM);
        ViewLayoutHelper.setViewHeight(window, inputHeight);
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        LogUtils.log(TAG, "lifecycle-onComputeInsets");
        super.onComputeInsets(outInsets);
        // Nothing is added to the framework's insets until a real input view, a visible keyboard
        // view and a strip exist.
        if (inputView == null) {
            return;
        }
        final SettingsValues currentSettings = getCurrentSettings();
        final View visibleKeyboardView = keyboardSwitcher.getVisibleKeyboardView();
        if (visibleKeyboardView == null || !hasSuggestionStrip()) {
            return;
        }
        final int inputHeight = inputView.getHeight();

        if (currentSettings.isHasHardwareKeyboard()
                && visibleKeyboardView.getVisibility() == View.GONE) {
            // A hardware keyboard with the key view gone puts both insets at the input view's
            // height, so no part of it counts as visible.
            outInsets.contentTopInsets = inputHeight;
            outInsets.visibleTopInsets = inputHeight;
            insetsListener.onInsetsChanged(outInsets);
            return;
        }
        final int suggestionsHeight = getSuggestionStripHeight();
        // For example, an input view 1200 high with a keyboard of 700 and a visible strip of 100
        // gives visibleTopY 400, and the touchable region runs from y 400 to y 1300.
        final int visibleTopY = inputHeight - visibleKeyboardView.getHeight() - suggestionsHeight;

        // Need to set touchable region only if input view is being shown
        if (visibleKeyboardView.isShown()) {
            // While the switcher's popup searcher is showing, touches are taken from the top of
            // the window instead of from visibleTopY.
            final int touchY = keyboardSwitcher.getPopupSearcher().isShowing() ? 0 : visibleTopY;
            final int touchWidth = visibleKeyboardView.getWidth();
            final int touchBottom = inputHeight + 100; // Extend touchable region below the keyboard.
            outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION;
            outInsets.touchableRegion.set(0, touchY, touchWidth, touchBottom);
        }
        outInsets.contentTopInsets = visibleTopY;
        outInsets.visibleTopInsets = visibleTopY;
        insetsListener.onInsetsChanged(outInsets);
    }

    /**
     * Needs an input logic; most key, shift and suggestion paths read auto-caps through this
     * method.
     */
    public int getCurrentAutoCapsState() {
        return inputLogic.getAutoCapsMode();
    }

    @Override
    public int getKeyboardShiftMode() {
        return keyboardSwitcher.getKeyboardShiftMode();
    }

    @Override
    public void requestUpdatingShiftState(int autoCapsMode) {
        keyboardSwitcher.requestUpdatingShiftState(autoCapsMode);
    }

    @Override
    public int[] getCoordinates(int[] codePoints) {
        // Without a keyboard, one coordinate pair per code point is returned, each set to -1, -1.
        Keyboard keyboard = keyboardSwitcher.getKeyboard();
        return keyboard == null ? com.android.inputmethod.latin.common.CoordinateUtils.newCoordinateArray(
                codePoints.length, -1, -1) : keyboard.getCoordinates(codePoints);
    }

    public void clearSuggestionsAfterFinish(boolean hasFinished) {
        // The strip is cleared whichever value hasFinished has.
        refreshSuggestions();
    }

    public KeyboardLayoutParams getKeyboardLayoutParams() {
        return keyboardSwitcher.getKeyboardParams();
    }

    private void showKeyboardResizePopup() {
        // The popup is re-anchored first, because the strip may have changed since it was last
        // shown.
        keyboardResizePopup.setSuggestionStrip(suggestionStrip);
        keyboardResizePopup.show();
    }

    private void hideInputMethod() {
        // Asks the framework to hide the input window with no flags.
        requestHideSelf(0);
    }

    @Override
    public void switchToNextSubtype() {
        // Subtype switches use the input window's token, taken from the dialog window's
        // attributes.
        IBinder token = getWindow().getWindow().getAttributes().token;
        inputMethodSwitcher.switchNext(token, true);
    }

    private void switchToPreviousSubtype() {
        IBinder token = getWindow().getWindow().getAttributes().token;
        inputMethodSwitcher.switchPrevious(token, true);
    }

    public void switchToLocale(String language) {
        IBinder token = getWindow().getWindow().getAttributes().token;
        inputMethodSwitcher.switchToLocale(token, language);
    }

    private int resolveKeyCode(int code) {
        // A shift press stays shift only on an alphabet keyboard; with no keyboard or any other
        // layout it becomes -13. All other codes pass through unchanged.
        if (Key.CODE_SHIFT == code) {
            Keyboard keyboard = keyboardSwitcher.getKeyboard();
            return null == keyboard || !keyboard.mId.isAlphabetKeyboard() ?
                    -13 : code;
        }
        return code;
    }

    @Override
    public void switchToAlphaKeyboard(boolean necessary) {
        // With necessary, code -14 goes through the normal code-input path at coordinates -1, -1;
        // the strip is cleared in both cases.
        if (necessary) {
            onCodeInput(-14, -1, -1, false, 0);
        }
        if (suggestionStrip != null) {
            suggestionStrip.clearSuggestions();
        }
    }

    public SuggestionStripView getSuggestionStrip() {
        return suggestionStrip;
    }

    @Override
    public void onCodeInput(int code, int x, int y, boolean isXY, int multiTapIndex) {
        // Coordinates are converted by the main keyboard view, which must exist; the shift code
        // may be rewritten before the event is built and committed.
        final MainKeyboardView keyboardView = keyboardSwitcher.getMainKeyboardView();
        x = keyboardView.getKeyX(x);
        y = keyboardView.getKeyY(y);
        commitEvent(createKeyEvent(resolveKeyCode(code), x, y, isXY), multiTapIndex);
    }

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isOn) {
        keyboardSwitcher.onPressKey(primaryCode, isOn, getCurrentAutoCapsState());
    }

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {
        // Some releases show a guide before the switcher sees the release: shift, the alpha-symbol
        // switch key and delete; for code 10 the editor is passed to InputTypeUtils.isHintBlocked.
        if (primaryCode == Key.CODE_SHIFT) {
            guideManager.showKeyGlideDownGuide();
        } else if (primaryCode == Key.CODE_SWITCH_ALPHA_SYMBOL) {
            guideManager.showKeyGlideUpGuide();
        } else if (primaryCode == Key.CODE_DELETE) {
            guideManager.showSlideDeleteGuide();
        } else if (primaryCode == 10) {
            InputTypeUtils.isHintBlocked(getCurrentInputEditorInfo());
        }
        keyboardSwitcher.onReleaseKey(primaryCode, withSliding, getCurrentAutoCapsState());
    }

    @Override
    public void onFinishSlidingInput() {
        keyboardSwitcher.onFinishSlidingInput(getCurrentAutoCapsState());
    }

    @Override
    public void onTrackStart(PointerTrack tracker) {
        // Gesture tracks from GestureTracker go straight to the input logic, with no handling in
        // the service.
        inputLogic.onTrackStart(tracker);
    }

    @Override
    public void onTrackMove(PointerTrack tracker) {
        inputLogic.onTrackMove(tracker);
    }

    @Override
    public void onTrackEnd(PointerTrack tracker) {
        inputLogic.onTrackEnd(tracker);
    }

    @Override
    public void onTrackCancel(int which) {
        inputLogic.onTrackCancel(which);
    }

    @Override
    public void onCustomImageEmoji(Uri uri) {
        // An editor that declares it takes this image type gets it committed directly.
        if (ShareTargetManager.getInstance().commitImage(this, getCurrentInputConnection(),
                getCurrentInputEditorInfo(), new File(uri.getPath()))) {
            return;
        }
        // The messaging package named here gets the image shared while the keyboard stays;
        // packages in the share-target list get it shared and the window hidden; any other package
        // gets a toast.
        List<String> targetPackages = ShareTargetManager.getInstance().getShareTargets();
        String targetPackage = getCurrentInputEditorInfo().packageName;
        if ("com.android.mms".equals(targetPackage)) {
            ShareTargetManager.getInstance().shareImage(this, targetPackage, new File(uri.getPath()));
        } else if (targetPackages.contains(targetPackage)) {
            ShareTargetManager.getInstance().shareImage(this, targetPackage, new File(uri.getPath()));
            hideWindow();
        } else {
            ToastUtils2.showToast(this, R.string.no_support_tips);
        }
    }

    @Override
    public void onResult(boolean granted) {
        // The keyboard itself requests no permission, so there is nothing to resume here.
    }

    @Override
    public void onTextInput(String text, boolean requiresUpdate) {
        // A null text is sent as an empty string. The input logic always processes the event, but
        // shift, suggestions and the switcher are updated only when requiresUpdate is true.
        InputEvent event = InputEvent.createTextEvent(text == null ? ""
                : text, Key.CODE_OUTPUT_TEXT);
        InputSession state = inputLogic.onKeyDown(
                getCurrentSettings(), event,
                keyboardSwitcher.getKeyboardShiftMode());
        if (requiresUpdate) {
            applyInputResult(state);
            keyboardSwitcher.onEvent(event, getCurrentAutoCapsState());
        }
    }

    @Override
    public boolean onCustomRequest(int code) {
        boolean success = true;
        // Request codes map to actions: 1 language popup, 2 hide, 3 special input, 4 previous
        // subtype, 5 next subtype, 6 resize popup, 7 voice keyboard, 8 gesture keyboard; any other
        // code returns false.
        switch (code) {
            case 4:
                switchToPreviousSubtype();
                break;
            case 5:
                switchToNextSubtype();
                break;
            case 6:
                showKeyboardResizePopup();
                break;
            case 1:
                // An open language popup is dismissed first, so at most one is on screen.
                if (languagePopup != null) {
                    languagePopup.dismiss();
                    languagePopup = null;
                }
                languagePopup = new LanguagePopup(this, suggestionStrip);
                languagePopup.show();
                break;
            case 2:
                hideInputMethod();
                break;
            case 3:
                final int shiftMode = getKeyboardShiftMode();
                // The special input result goes through applyInputResult like key input, so shift
                // and suggestions update the same way.
                InputSession state =
                        inputLogic.onSpecialInput(
                                getCurrentSettings(),
                                shiftMode);
                applyInputResult(state);
                break;
            case 7:
                keyboardSwitcher.tryShowVoiceKeyboard();
                break;
            case 8:
                keyboardSwitcher.showGestureInputKeyboard();
                break;
            default:
                success = false;
                break;
        }
        return success;
    }

    public void commitEvent(@NonNull InputEvent event, int multiTapIndex) {
        // A key event clears the dirty mark, so the next selection change can schedule a lookup
        // again.
        suggestionsDirty = false;

        // A toast about the silent ringer appears on the first key click of the day when the
        // ringer is silent.
        if (DailyStatsChecker.checkFirstKeyClickToday()
                && SoundManager.getInstance().isRingerSilent()) {
            ToastUtils2.showToast(this, R.string.system_silent_tips);
        }
        // The input logic turns the event into an InputSession whose count and finished state
        // applyInputResult acts on; the switcher is then told about the event.
        InputSession result = inputLogic.onCodeInput(getCurrentSettings(), event,
                keyboardSwitcher.getKeyboardShiftMode(),
                multiTapIndex);
        applyInputResult(result);
        keyboardSwitcher.onEvent(event, getCurrentAutoCapsState());
    }

    @NonNull
    public static InputEvent createKeyEvent(int code, int x, int y, boolean alphaOrSpace) {
        // Non-positive codes travel as key codes, positive ones as code points.
        int codePoint = code <= 0 ? -1 : code;
        // For example, code 97 gives code point 97 and key code 0, code -5 gives code point -1 and
        // key code -5, and code 0 gives code point -1 and key code 0.
        return InputEvent.createCharEvent(codePoint, code <= 0 ? code : 0, x, y, alphaOrSpace);
    }

    public boolean isSuggestionLookupPending() {
        // A lookup counts as pending while the strip has panel content or the last list shown was
        // marked dirty; the strip must exist.
        if (suggestionStrip.hasPanelContent() || suggestionsDirty) {
            return true;
        }
        return false;
    }

    @Override
    public void onCandidateSelected(SuggestedWords.SuggestedWord word) {
        // A picked candidate is committed through the input logic's batch path and then handled
        // like any other input result.
        InputSession result = inputLogic.onBatchInput(getCurrentSettings(),
                word, keyboardSwitcher.getKeyboardShiftMode());
        applyInputResult(result);
    }

    @Override
    public void onCandidateLongPressed(SuggestedWords.SuggestedWord word) {
        // A long press takes the input logic's batch-finished path instead of the batch path used
        // by a plain pick.
        applyInputResult(inputLogic.onBatchInputFinished(getCurrentSettings(), word, keyboardSwitcher.getKeyboardShiftMode()));
    }

    @Override
    public void onSelectionChanged(int primaryCode, int x, int y, boolean isUp) {
        // A selection change becomes code input; isUp is passed as the coordinate flag and the
        // multi-tap index is 0.
        onCodeInput(primaryCode, x, y, isUp, 0);
    }

    @Override
    public void onTextCommitted(String text) {
        final InputController controller = getInputController();
        // Without a connection nothing is committed, not even the space.
        if (!controller.isConnected()) {
            return;
        }
        controller.beginBatchEdit();
        controller.commitText(text, 1);
        controller.endBatchEdit();
        // After the text is committed in one batch edit, a space follows through sendKeyChar and
        // shift is recomputed.
        commitSpace();
    }

    @Override
    public void onFocusGained() {
        // Gaining focus hides the input method through request code 2.
        onCustomRequest(2);
    }

    @Override
    public void onFocusLost() {
        // Locks the selection, so selection changes stop scheduling lookups until
        // onKeyboardHidden.
        selectionLocked = true;
    }

    @Override
    public void onKeyboardHidden() {
        // Unlocks the selection and schedules an immediate lookup, then recomputes shift for the
        // current text.
        selectionLocked = false;
        suggestionHandler.scheduleSuggestionLookup(false);
        keyboardSwitcher.requestUpdatingShiftState(getCurrentAutoCapsState());
    }

    @Override
    public void onMoreSuggestionSelected(SuggestedWords.SuggestedWord word) {
        if (suggestionStrip != null) {
            suggestionStrip.onSuggestionSelected(word);
        }
    }

    @Override
    public void onLoadmore(int count, SuggestedWords.MoreSuggestionsListener listener) {
        // More-candidate paging requests go to the input logic, which answers through the given
        // listener.
        inputLogic.requestMoreSuggestions(count, listener);
    }

    @Override
    public void onSuggestionsChanged(@NonNull SuggestedWords suggestions, boolean hasAutocorrect) {
        // The strip is updated first; the main keyboard view must exist to show the gesture
        // preview text.
        setSuggestions(suggestions);
        MainKeyboardView keyboard = keyboardSwitcher.getMainKeyboardView();
        keyboard.showGestureFloatingPreviewText(suggestions, hasAutocorrect);
    }

    public boolean hasSuggestionStrip() {
        return suggestionStrip != null;
    }

    private void showSuggestions(SuggestedWords words) {
        // The list is remembered and handed to the input logic even when there is no strip or no
        // visible view.
        lastSuggestions = words;
        inputLogic.onSuggestionsReady(words);
        if (!hasSuggestionStrip()) {
            return;
        }
        // onEvaluateInputViewShown is used here, so a window forced open by showInputWindow also
        // gets its strip updated.
        if (!onEvaluateInputViewShown()) {
            return;
        }
        suggestionStrip.setVisibilityMode(true, isFullscreenMode());
        suggestionStrip.setSuggestions(words);
    }

    public SuggestedWords getLastSuggestions() {
        return lastSuggestions;
    }

    @UiThread
    @Override
    public void onSuggestionsShown(SuggestedWords suggestions) {
        pendingSuggestions = suggestions;
        // With two or more suggestions only the autocorrect word's trimmed text is shown; with
        // zero or one the list itself goes to the strip and suggestionsDirty is set.
        if (suggestions.size() > 1) {
            String text = suggestions.getAutoCorrectWord()
                    .getText()
                    .trim();
            suggestionStrip.showText(text);
        } else {
            suggestionsDirty = true;
            suggestionStrip.setSuggestions(suggestions);
        }
    }

    public SuggestedWords getPendingSuggestions() {
        return pendingSuggestions;
    }

    @Override
    public void onComposingChanged(ComposingSpan composing, PinyinQwertyInputLogic.ImeState state, boolean show) {
        // Needs the composing popup from setInputView; applyInputResult calls this with nulls and
        // false to hide it.
        composingPopup.setComposingState(composing, state, show);
    }

    @UiThread
    @Override
    public void setSuggestions(SuggestedWords suggestions) {
        // A null or empty list clears the strip through refreshSuggestions instead of showing
        // nothing.
        if (suggestions == null || suggestions.isEmpty()) {
            refreshSuggestions();
        } else {
            showSuggestions(suggestions);
        }
    }

    @Override
    public void refreshSuggestions() {
        // Clearing is showing the empty list, so the input logic is notified of it as well.
        showSuggestions(SuggestedWords.getEmpty());
    }

    private void commitSpace() {
        sendKeyChar(' ');
        keyboardSwitcher.requestUpdatingShiftState(getCurrentAutoCapsState());
    }

    public void reloadKeyboard() {
        // Settings are rebuilt first, then the keyboard is loaded if its view exists, then a
        // dictionary update is queued and the strip cleared.
        reloadSettings();
        if (keyboardSwitcher.getMainKeyboardView() != null) {
            keyboardSwitcher.loadKeyboard(getCurrentInputEditorInfo(), getCurrentSettings(), getCurrentAutoCapsState());
        }
        suggestionHandler.scheduleLanguageUpdate();
        if (getSuggestionStrip() != null) {
            suggestionStrip.clearSuggestions();
        }
    }

    @Override
    public boolean isAutoCapsSupported() {
        return keyboardSwitcher.keyboardSupportAutoCaps();
    }

    private void applyInputResult(InputSession result) {
        // Count 1 updates shift at once, count 2 queues a delayed and coalesced shift refresh, and
        // any other count leaves shift alone.
        switch (result.getCount()) {
            case 1:
                keyboardSwitcher.requestUpdatingShiftState(getCurrentAutoCapsState());
                break;
            case 2:
                suggestionHandler.scheduleShiftRefresh();
                break;
            default:
                break;
        }

        // A finished session clears the strip and hides the composing popup.
        if (result.isFinished()) {
            refreshSuggestions();
            onComposingChanged(null, null, false);
        }
        // The result is released last, so it must not be used after this method returns.
        result.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The switcher gets the first chance at every key down; unhandled keys go to the
        // framework.
        if (keyboardSwitcher.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With a settings panel, emoji palette or function keyboard showing, the key is always
        // consumed, and the keyboard returns to alphabet when the switcher does not handle the
        // key; the emoji palette always returns to alphabet.
        if (keyboardSwitcher.isShowingSetting()) {
            if (!keyboardSwitcher.onKeyUp(keyCode, event)) {
                switchToAlphaKeyboard(true);
            }
            return true;
        }

        if (keyboardSwitcher.isShowingEmojiPalettes()) {
            switchToAlphaKeyboard(true);
            return true;
        } else if (keyboardSwitcher.isShowingNewFunctionKeyboard()) {
            if (!keyboardSwitcher.onKeyUp(keyCode, event)) {
                switchToAlphaKeyboard(true);
            }
            return true;
        }

        // Otherwise a key up that closes the strip's edit popup is consumed.
        if (hasSuggestionStrip() && suggestionStrip.closeEditPopup()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean hasMultipleSubtypes() {
        return inputMethodSwitcher.hasMultipleSubtypes();
    }

    public InputController getInputController() {
        // The connection belongs to the current input logic, so it changes whenever inputLogic is
        // replaced.
        return inputLogic.getInputConnection();
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        return super.getCurrentInputConnection();
    }

    @Override
    public void onTrimMemory(int level) {
        // Both the switcher and the image cache are asked to trim for the given level.
        keyboardSwitcher.onTrimMemory(level);
        Glide.get(HitapApp.initConfig()).trimMemory(level);
    }

    public MainKeyboardView getMainKeyboard() {
        return keyboardSwitcher.getMainKeyboardView();
    }

    public boolean isKeyboardVisible() {
        final MainKeyboardView keyboard = keyboardSwitcher.getMainKeyboardView();
        // True only when a main keyboard view exists and is shown on screen.
        return keyboard != null && keyboard.isShown();
    }

    public Key getSpecialKey() {
        // Needs a main keyboard view with a loaded keyboard; the anchor key comes from that
        // keyboard.
        return keyboardSwitcher.getMainKeyboardView().getKeyboard().getGuideAnchorKey();
    }

    public void showInputOptions() {
        // Voice input starts directly when available; otherwise a popup is shown depending on
        // whether the package in AppConfig.googleSearchPackage is installed.
        if (voiceInput.isAvailable()) {
            voiceInput.start();
        } else {
            if (AppUtils.isAppInstalled(this, AppConfig.googleSearchPackage)) {
                new GoogleVoiceImePopup(this, suggestionStrip).show();
            } else {
                new VoiceImeDownloadPopup(this, suggestionStrip).show();
            }
        }
    }

    public SettingsValues getCurrentSettings() {
        // The object returned changes after each reloadSettings, so callers should read it again
        // instead of keeping it.
        return keyboardPreferences.getCurrent();
    }

    /**
     * These batch and cancel callbacks do nothing; gesture paths reach the input logic through the
     * onTrack callbacks instead.
     */
    @Override
    public void onCancelBatchInput() {
    }

    @Override
    public void onCancelInput() {
    }

    @Override
    public void onStartBatchInput(MotionEvent mapTouchEvent) {
    }

    @Override
    public void onUpdateBatchInput(com.android.inputmethod.latin.common.InputPointers pointers) {
    }

    @Override
    public void onEndBatchInput(com.android.inputmethod.latin.common.InputPointers aggregatedPointers) {
    }

}
