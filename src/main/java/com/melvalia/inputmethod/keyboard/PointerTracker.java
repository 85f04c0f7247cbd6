/*
 * Turns the touch pointers' MotionEvents into key presses, releases, key repeats, long presses,
 * sliding key selection and gesture or handwriting batch input for the keyboard view. There is one
 * PointerTracker per pointer id, created on demand in a static list. All trackers share static
 * parameters, the action and gesture listeners, the timer and drawing proxies, and the static
 * flags sInGesture and sInHandWriteInput, so a gesture started by one finger changes how every
 * other finger is handled. processMotionEvent sends down, move, up and cancel events to the
 * trackers; active trackers are kept in a shared queue that is used to release or cancel other
 * pointers.
 */
package com.melvalia.inputmethod.keyboard;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;

import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.android.inputmethod.latin.common.InputPointers;
import com.melvalia.inputmethod.crash.CrashHandler;
import com.melvalia.inputmethod.imecontrol.gesture.GestureListener;
import com.melvalia.inputmethod.imecontrol.gesture.TouchSample;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.internal.BatchInputArbiter;
import com.melvalia.inputmethod.keyboard.internal.BogusMoveEventDetector;
import com.melvalia.inputmethod.keyboard.internal.DrawingProxy;
import com.melvalia.inputmethod.keyboard.internal.GestureEnabler;
import com.melvalia.inputmethod.keyboard.internal.GestureStrokeDrawingParams;
import com.melvalia.inputmethod.keyboard.internal.GestureStrokeDrawingPoints;
import com.melvalia.inputmethod.keyboard.internal.GestureStrokeRecognitionParams;
import com.melvalia.inputmethod.keyboard.internal.PointerTrackerQueue;
import com.melvalia.inputmethod.keyboard.internal.StringFilter;
import com.melvalia.inputmethod.keyboard.internal.TimerProxy;
import com.melvalia.inputmethod.keyboard.internal.TypingTimeRecorder;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.hitap.inputmethod.R;

import java.util.ArrayList;

/**
 * Serves as an element of the shared PointerTrackerQueue, which asks it about dragging, modifiers,
 * phantom ups and cancellation, and as the listener that BatchInputArbiter calls back while a
 * batch input runs.
 */
public final class PointerTracker implements PointerTrackerQueue.Element, BatchInputArbiter.Listener {

    private static final String TAG = PointerTracker.class.getSimpleName();
    private static boolean DEBUG_MODE;
    private static final boolean DEBUG_EVENT = false;
    private static final boolean DEBUG_MOVE_EVENT = false;
    private static final boolean DEBUG_LISTENER = false;

    /**
     * While a sliding key input is active, the long-press timeout is multiplied by this value; a
     * 400 ms preference timeout becomes 1200 ms.
     */
    private static final int MULTIPLIER_FOR_LONG_PRESS_TIMEOUT_IN_SLIDING_INPUT = 3;

    // Parameters for pointer handling.
    private static PointerTrackerParams sParams;
    /**
     * Built by init from the keyboard view attributes; the constructor hands these to each new
     * tracker's arbiter and drawing points, so init is expected to run before the first tracker is
     * created.
     */
    private static GestureStrokeRecognitionParams sGestureStrokeRecognitionParams;
    private static GestureStrokeDrawingParams sGestureStrokeDrawingParams;
    private static TypingTimeRecorder sTypingTimeRecorder;
    /**
     * A process-wide switch set that combines user, editor, dictionary, swipe and handwriting
     * settings; every gesture decision in this class consults it.
     */
    private static GestureEnabler sGestureEnabler = GestureEnabler.getInstance(); //手势设置

    /**
     * Also the tracker's index in sTrackers, because getPointerTracker creates trackers in id
     * order.
     */
    public final int mPointerId;

    /**
     * Collects this pointer's move points and decides when a batch (gesture or handwriting) input
     * starts, updates and ends, reporting back through the Listener callbacks below.
     */
    private final BatchInputArbiter mBatchInputArbiter;

    /**
     * Indexed by pointer id; it only grows, so a tracker created for a pointer is reused for any
     * later pointer with the same id.
     */
    private static final ArrayList<PointerTracker> sTrackers = new ArrayList<PointerTracker>();
    /**
     * Holds the trackers that have had a down and no up yet, in the order they went down.
     */
    private static final PointerTrackerQueue sPointerTrackerQueue = new PointerTrackerQueue();

    // Keys 按键显示工具类
    private Keyboard mKeyboard;
    /**
     * Replaced by setKeyDetectorInner on every down event; until then hit tests go to this default
     * detector.
     */
    private KeyDetector mKeyDetector = new KeyDetector();

    /**
     * Read once in init from a resource; when true, a large jump between two move events is turned
     * into an up followed by a down.
     */
    private static boolean sNeedsPhantomSuddenMoveEventHack;
    // Positive max distance in pixels between a finger's starting position and ending position
    // to be detected as "phantom sudden move event".
    private static final float PHANTOM_SUDDEN_MOVE_THRESHOLD = 0.25f; // in keyWidth
    /**
     * Derived from the most common key width in setKeyDetectorInner; a width of 120 px gives
     * (int)(120 * 0.25) = 30 px.
     */
    private int mPhantomSuddenMoveThreshold; // in pixels

    /**
     * Accumulates move distance from the down point, so a short accidental slide right after
     * typing can be told apart from a real slide.
     */
    private final BogusMoveEventDetector mBogusMoveEventDetector = new BogusMoveEventDetector();

    /**
     * Time of this pointer's last up; onDownEvent compares the next down against it to drop touch
     * noise.
     */
    private long mUpTime;

    private static DrawingProxy sDrawingProxy;
    private static TimerProxy sTimerProxy;

    // Event components required by GestureStrokes.
    private final GestureStrokeDrawingPoints mGestureStrokeDrawingPoints;

    // for multi-finger gestures sListeners
    private static KeyboardActionListener sListener = KeyboardActionListener.EMPTY_LISTENER;
    /**
     * Never null: the setter replaces null with the EMPTY listener.
     */
    private static GestureListener sGestureEventListener = GestureListener.EMPTY;
    /**
     * Set while any pointer is running a word gesture; it suppresses key presses, releases,
     * repeats and long-press timers on every tracker.
     */
    private static boolean sInGesture = false;
    /**
     * Set while any pointer is drawing handwriting input; hit testing returns no key while it is
     * true.
     */
    private static boolean sInHandWriteInput = false;
    /**
     * Marks the tracker whose finger started the current gesture; only that tracker ends or
     * cancels it.
     */
    private boolean mInGesture = false;
    /**
     * Per-tracker counterpart of sInHandWriteInput; nothing in this class writes it.
     */
    private boolean mInHandWriteInput = false;

    // true if keyboard layout has been changed.
    private boolean mKeyboardLayoutHasBeenChanged;

    // true if a sliding key input is allowed. A sliding key input starts when the finger
    // started within a key area and then it slides onto a different key area.
    private boolean mIsAllowedDraggingFinger;
    // key selection by dragging finger.
    boolean mIsInDraggingFinger;
    // true if key selection by sliding key is active.
    boolean mIsInSlidingKeyInput;
    // true if tracking of events is disabled for UI and sound feedback purpose
    private boolean mIsTrackingForActionDisabled;

    /**
     * Position at which mCurrentKey was last assigned; slide detection measures from here, and the
     * committed key is sent with these coordinates rather than the up position.
     */
    private int mKeyX;
    private int mKeyY;
    /**
     * Last position seen by hit testing; used for move distances, the noise filter, phantom ups
     * and where a more keys panel receives its first down.
     */
    private int mLastX;
    private int mLastY;
    private long mDownTime;
    @NonNull
    private int[] mDownCoordinates = CoordinateUtils.newInstance();
    /**
     * Down sample passed to the gesture listener's onPointerDown once a gesture starts on this
     * pointer.
     */
    private TouchSample mDownPoint = new TouchSample();
    /**
     * Key under the finger, or null when no key is hit, after an up, or once a gesture takes over.
     */
    private Key mCurrentKey = null;

    /**
     * Preview container this tracker last showed a preview in; isShowingPreviewKey checks that the
     * container still belongs to this tracker before using it.
     */
    private KeyPreviewViewContainer mKeyPreviewViewContainer;

    /**
     * True from a down on a letter key of an alphabet or handwriting keyboard until up, repeat or
     * cancel; only then are move points fed to the batch input arbiter.
     */
    private boolean mIsDetectingGesture = false; // per PointerTracker.

    /**
     * Sees every MotionEvent first and tracks slides on a key; while it reports sliding, the
     * current key is frozen and the slide text is sent instead of the key code.
     */
    private final StringFilter mSlideEventDetector = new StringFilter(this);

    /**
     * Panel opened by this tracker's long press; the panel also records its tracker, and both must
     * match for it to count as shown.
     */
    private MoreKeysPanel mMoreKeysPanel;

    /**
     * Code of the key whose repeat timer last fired for this tracker, or -1; onUpEventInternal
     * uses it to avoid sending that key once more on release.
     */
    private int mCurrentRepeatingKeyCode = -1;

    // 获取Keyboard
    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /**
     * Only getPointerTracker calls this, so ids stay dense and equal to list positions.
     */
    private PointerTracker(int id) {
        mPointerId = id;
        mBatchInputArbiter
                = new BatchInputArbiter(id, sGestureStrokeRecognitionParams);
        mGestureStrokeDrawingPoints = new GestureStrokeDrawingPoints(sGestureStrokeDrawingParams);
    }

    /**
     * Loads every static parameter from the keyboard view attributes and stores the timer and
     * drawing proxies all trackers share; the typing time recorder combines the gesture typing
     * window with the preview suppression time.
     */
    public static void init(TypedArray mainKeyboardViewAttr, TimerProxy timerProxy,
                            DrawingProxy drawingProxy) {
        sParams = new PointerTrackerParams(mainKeyboardViewAttr);
        sGestureStrokeRecognitionParams = new GestureStrokeRecognitionParams(
                mainKeyboardViewAttr);
        sGestureStrokeDrawingParams = new GestureStrokeDrawingParams(
                mainKeyboardViewAttr);
        sTypingTimeRecorder = new TypingTimeRecorder(
                sGestureStrokeRecognitionParams.mTypingTimeWindow,
                sParams.mSuppressKeyPreviewAfterBatchInputDuration);

        final Resources res = mainKeyboardViewAttr.getResources();
        // The resource string is parsed as a boolean with "false" as fallback, so any text other
        // than "true" (case ignored) leaves the hack off.
        sNeedsPhantomSuddenMoveEventHack = Boolean.parseBoolean(ResourceUtils.getResourceString(res,
                R.array.phantom_sudden_move_event_device_list,
                Boolean.FALSE.toString()));

        BogusMoveEventDetector.init(res);

        sTimerProxy = timerProxy;
        sDrawingProxy = drawingProxy;
    }

    public static void setMainDictionaryAvailability(boolean mainDictionaryAvailable) {
        sGestureEnabler.setMainDictionaryAvailability(mainDictionaryAvailable);
    }

    public static void setGestureHandlingEnabledByUser(boolean isGestureHandlingEnabledByUser) {
        sGestureEnabler.setHandlingEnabledByUser(isGestureHandlingEnabledByUser);
    }

    public static void setGestureHandlingEnabledByEditor(boolean isGestureHandlingEnabledByEditor) {
        sGestureEnabler.setHandlingEnabledByEditor(isGestureHandlingEnabledByEditor);
    }

    public static void setKeySwipeUpEnable(boolean bEnable) {
        sGestureEnabler.setSwipeUpEnabled(bEnable);
    }

    public static void setKeySwipeDownEnable(boolean bEnable) {
        sGestureEnabler.setSwipeDownEnabled(bEnable);
    }

    public static void setInHandInputKeyboard(boolean bEnabale) {
        sGestureEnabler.setInHandInputEnabled(bEnabale);
    }

    /**
     * Creates missing trackers up to the given id and returns the tracker at that index; with two
     * trackers existing, asking for id 4 creates trackers 2, 3 and 4.
     */
    public static PointerTracker getPointerTracker(final int id) {
        final ArrayList<PointerTracker> trackers = sTrackers;

        // Create pointer trackers until we can get 'id+1'-th tracker, if needed.
        for (int i = trackers.size(); i <= id; i++) {
            final PointerTracker tracker = new PointerTracker(i);
            trackers.add(tracker);
        }

        return trackers.get(id);
    }

    /**
     * True if any tracker in the active queue is currently selecting a key by dragging its finger.
     */
    public static boolean isAnyInDraggingFinger() {
        return sPointerTrackerQueue.hasDraggingFinger();
    }

    //手势输入
    private boolean inGestureInput(int x, int y) {
        return sGestureEnabler.isGestureInputEnabled() && pointerInGestureInputView(x, y);
    }

    private boolean pointerInGestureInputView(int x, int y) {
        return sDrawingProxy.pointerInGestureInputView(x, y);
    }

    // 取消所有PointerTracker
    public static void cancelAllPointerTrackers() {
        sPointerTrackerQueue.cancelAll();
    }

    // 设置按键输入响应接口
    public static void setKeyboardActionListener(KeyboardActionListener listener) {
        // A null listener becomes the EMPTY listener, so every sListener call in this class can
        // skip a null check.
        sListener = listener;
        if (sListener == null) {
            sListener = KeyboardActionListener.EMPTY_LISTENER;
        }
    }

    public static void setGestureEventListener(GestureListener listener) {
        sGestureEventListener = listener;
        if (sGestureEventListener == null) {
            sGestureEventListener = GestureListener.EMPTY;
        }
    }

    // 设置KeyDetector
    public static void setKeyDetector(KeyDetector keyDetector) {
        if (keyDetector.getKeyboard() == null) return;
        final int trackersSize = sTrackers.size();
        for (int i = 0; i < trackersSize; ++i) {
            final PointerTracker tracker = sTrackers.get(i);
            tracker.setKeyDetectorInner(keyDetector);
        }
    }

    public static void setReleasedKeyGraphicsToAllKeys() {
        final int trackersSize = sTrackers.size();
        for (int i = 0; i < trackersSize; ++i) {
            final PointerTracker tracker = sTrackers.get(i);
            // Releases each tracker's current key with animation; a null key is skipped inside
            // setReleasedKeyGraphics.
            tracker.setReleasedKeyGraphics(tracker.getKey(), true);
        }
    }

    // MoreKeysKeyboardPanel
    public static boolean hasShowingMoreKeysPanel(int pointerId) {
        // An id past the end of the list means no tracker, so no panel, and no tracker is created
        // for it.
        if (pointerId < sTrackers.size()) {
            final PointerTracker tracker = sTrackers.get(pointerId);
            return tracker.isShowingMoreKeysPanel();
        }
        return false;
    }

    public static boolean hasShowingMoreKeysPanel() {
        final int trackersSize = sTrackers.size();
        for (int i = 0; i < trackersSize; ++i) {
            if (hasShowingMoreKeysPanel(i))
                return true;
        }
        return false;
    }

    public static void dismissAllMoreKeysPanels() {
        final int trackersSize = sTrackers.size();
        for (int i = 0; i < trackersSize; ++i) {
            // Goes through the id-based overload, which only dismisses panels owned by their
            // tracker.
            dismissMoreKeysPanels(i);
        }
    }

    public static void dismissMoreKeysPanels(int pointerId) {
        if (pointerId < sTrackers.size()) {
            final PointerTracker tracker = sTrackers.get(pointerId);
            tracker.dismissMoreKeysPanel();
        }
    }

    // Returns true if keyboard has been changed by this callback.
    @SuppressWarnings("deprecation")
    private boolean callListenerOnPressAndCheckKeyboardLayoutChange(Key key, int repeatCount) {
        if (sInGesture || mIsDetectingGesture || mIsTrackingForActionDisabled
                || sInHandWriteInput) return false;

        if (mIsInDraggingFinger && key.isModifier()) {
            return false;
        }

        if (key.isEnabled()) {
            SoundManager.getInstance().playKeyFeedback(key.getCode(), key.soundName);
            // The last argument is true only when this is the only active pointer.
            sListener.onPressKey(key.getCode(), repeatCount, getActivePointerTrackerCount() == 1); //调用接口
            // The flag is read and cleared in one step so a later call reports only new layout
            // changes.
            final boolean keyboardLayoutHasBeenChanged = mKeyboardLayoutHasBeenChanged;
            mKeyboardLayoutHasBeenChanged = false;
            sTimerProxy.startKeyPressTimer(key);
            return keyboardLayoutHasBeenChanged;
        } else {
            return false;
        }
    }

    // Note that we need primaryCode argument because the keyboard may in shifted state and the
    // primaryCode is different from {@link Key#mCode}.
    private void callListenerOnCodeInput(Key key, int primaryCode, int x, int y,
                                         long eventTime, boolean isKeyRepeat, MotionEvent mMotionEvent) {	//通知按下键的操作
        boolean altCodeWhileTyping = false;
        final boolean ignoreModifierKey = mIsInDraggingFinger && key.isModifier();
        // Alt code is used only while the timer proxy reports an active typing state, so the same
        // key sends different codes depending on how recently the user typed.
        if (key.altCodeWhileTyping() && sTimerProxy.isTypingStateActive()) {	//ALT 字符
            altCodeWhileTyping = true;
        }
        if (altCodeWhileTyping) {
            primaryCode = key.getAltCode();
        }
        if (ignoreModifierKey) {
            return;
        }
        if (key.isEnabled() || altCodeWhileTyping) {
            // The recorder receives the code actually sent (the alt code if one replaced it)
            // together with the event time, which feeds the recent-typing checks used by the noise
            // filters.
            sTypingTimeRecorder.recordInput(primaryCode , eventTime);

            if (primaryCode == Key.CODE_OUTPUT_TEXT) { //Output text key
                String outputText = key.getOutputText();
                if(outputText == null){
                    // Gathering the keyboard details can throw; any failure is swallowed so the
                    // report never blocks the text input below.
                    try {
                        KeyboardId mCurrentKeyboard = getKeyboard().mId;
                        StringBuilder infoBuilder = new StringBuilder();
                        infoBuilder.append("curLan:").append(mCurrentKeyboard.getLocale()).append("\n");
                        infoBuilder.append("KeyboardLayoutFileName:").append(mCurrentKeyboard.mKeyboardLayoutFileName).append("\n");
                        infoBuilder.append("EditorInfo.inputType:").append(mCurrentKeyboard.mEditorInfo.inputType).append("\n");
                        infoBuilder.append("KeySection:").append(key.getKeySection()).append("\n");

                        CrashHandler.getInstance().reportAsync(new Exception("onTextInput outputText null\n" + infoBuilder.toString()), true);
                    }catch (Exception e){
                    }
                }

                // Runs even when the key had no output text, passing that null to the listener.
                sListener.onTextInput(outputText, true);
            } else if (primaryCode != -50) {
                boolean handled = false;
                if(mKeyboard.mId.isCombinationKeyboard() && key != null){
                    int codeResult = VariationalKeyboard.VarKey.getLastMoreKeySpecCodeInput(key);	//获取对应的Code value
                    if(codeResult != -1 ){		//为-1表示没有这个key
                        sListener.onCodeInput(codeResult, -1, -1, isKeyRepeat, 1);
                        handled = true;
                    }
                }
                if (!handled) {
                    sListener.onCodeInput(primaryCode, -1, -1, isKeyRepeat, 1);
                }
            }
        }
    }

    /**
     * Uses the same suppression rules as the press callback so that press and release reach the
     * listener in pairs; withSliding tells the listener whether the finger left the key by
     * dragging.
     */
    private void callListenerOnRelease(Key key, int primaryCode, boolean withSliding) {
        if (sInGesture || mIsDetectingGesture || mIsTrackingForActionDisabled || sInHandWriteInput)
            return;
        if (mIsInDraggingFinger && key.isModifier()) {
            return;
        }
        if (key.isEnabled()) {
            sListener.onReleaseKey(primaryCode, withSliding);
        }
    }

    private void callListenerOnFinishSlidingInput() {
        sListener.onFinishSlidingInput();
    }

    private void callListenerOnCancelInput() {
        sListener.onCancelInput();
    }

    /**
     * Ignores a detector without a keyboard, and returns early when both detector and keyboard are
     * unchanged, so the layout-changed flag and geometry are only touched on a real switch.
     */
    private void setKeyDetectorInner(KeyDetector keyDetector) {
        final Keyboard keyboard = keyDetector.getKeyboard();
        if (keyboard == null)
            return;

        if (keyDetector == mKeyDetector && keyboard == mKeyboard)
            return;

        mKeyDetector = keyDetector;
        mKeyboard = keyboard;

        mKeyboardLayoutHasBeenChanged = true;
        final int keyWidth = mKeyboard.mMostCommonKeyWidth;
        final int keyHeight = mKeyboard.mMostCommonKeyHeight;

        // The arbiter gets the key width and the whole keyboard's occupied height, not the key
        // height.
        mBatchInputArbiter.setKeySize(keyWidth, mKeyboard.mOccupiedHeight);
        mPhantomSuddenMoveThreshold = (int)(keyWidth * PHANTOM_SUDDEN_MOVE_THRESHOLD);
        // The bogus move detector measures distances in terms of both common key dimensions.
        mBogusMoveEventDetector.setKeyboardGeometry(keyWidth, keyHeight);
    }

    @Override
    public boolean isInDraggingFinger() {
        return mIsInDraggingFinger;
    }

    // 返回最近操作的Key
    @Nullable
    public Key getKey() {
        return mCurrentKey;
    }

    // 用户返回修饰键类型的Key（如SHIFT,MODE, COMMAND等）
    @Override
    public boolean isModifier() {
        return mCurrentKey != null && mCurrentKey.isModifier();
    }

    // 根据当前的坐标，返回当前坐标的key
    public Key getKeyOn(int xCoor, int yCoor) {
        return mKeyDetector.detectHitKey(xCoor, yCoor);
    }

    //设置释放按键的图形样式
    private void setReleasedKeyGraphics(@Nullable Key key, boolean withAnimation) {
        if (key == null) {
            return;
        }
        onKeyReleased(key, withAnimation);
        if (key.isShift()) {
            // We need to release all other shift keys.
            for (Key shiftKey : mKeyboard.mShiftKeys) {
                if (shiftKey != key) {
                    onKeyReleased(shiftKey, false);
                }
            }
        }
        if (key.altCodeWhileTyping()) {
            final int altCode = key.getAltCode();
            final Key altKey = mKeyboard.getKey(altCode);
            if (altKey != null) {
                onKeyReleased(altKey, false);
            }
            for (Key k : mKeyboard.mAltCodeKeysWhileTyping) {
                if (k != key && k.getAltCode() == altCode) {
                    onKeyReleased(k, false);
                }
            }
        }
    }

    /**
     * Previews are held back only when the user turned on gestures and the recorder still counts
     * the time as right after a batch input.
     */
    private static boolean needsToSuppressKeyPreviewPopup(long eventTime) {
        if (!sGestureEnabler.isGestureEnabledByUser()) {
            return false;
        }
        return sTypingTimeRecorder.isSuppressingKeyPreview(eventTime);
    }

    /**
     * Redraws the key as pressed; with withPreviewPlacer, a key that shows more keys on press
     * opens its panel at once through onLongPressed, and any other key gets a preview whose
     * container is remembered so it can be dismissed later.
     */
    private void onKeyPressed(@Nullable Key key, boolean withPreviewPlacer) {
        sDrawingProxy.onKeyPressed(key, withPreviewPlacer);
        if (withPreviewPlacer && !key.noKeyPreview()) {
            if (key.showMoreKeyOnPressed()) {
                onLongPressed();
            } else {
                final KeyPreviewViewContainer keyPreviewViewContainer = sDrawingProxy.getKeyPreviewViewContainer(key, this);
                if (keyPreviewViewContainer == null) return;

                keyPreviewViewContainer.onShowKeyPreview(key, this);
                mKeyPreviewViewContainer = keyPreviewViewContainer;
            }
        }
    }

    //设置按下键的图形样式
    private void setPressedKeyGraphics(@Nullable Key key, long eventTime) {
        if (key == null) return;

        final boolean altCodeWhileTyping;
        final boolean hasAltCodeWhileTyping;
        // Truth table: not alt-code typing and enabled key gives (false, true); not alt-code and
        // disabled gives (false, false) and returns; alt-code typing gives (true, true).
        if (!key.altCodeWhileTyping() || !sTimerProxy.isTypingStateActive()) {
            altCodeWhileTyping = false;
            hasAltCodeWhileTyping = !key.isEnabled() ? false : true;
        } else {	//ALT 字符
            altCodeWhileTyping = true;
            hasAltCodeWhileTyping = true;
        }

        if (!hasAltCodeWhileTyping) {
            return;
        }

        final boolean ignorePreview;
        if (sInGesture || needsToSuppressKeyPreviewPopup(eventTime)) {
            ignorePreview = true;
        } else {
            ignorePreview = false;
        }

        onKeyPressed(key, !ignorePreview);

        if (key.isShift()) {
            // We need to press all other shift keys.
            for (Key shiftKey : mKeyboard.mShiftKeys) {
                if (shiftKey != key) {
                    onKeyPressed(shiftKey, false);
                }
            }
        }
        if (altCodeWhileTyping) {
            final int altCode = key.getAltCode();
            final Key altKey = mKeyboard.getKey(altCode);
            if (altKey != null) {
                onKeyPressed(altKey, false);
            }
            for (Key k : mKeyboard.mAltCodeKeysWhileTyping) {
                if (k != key && k.getAltCode() == altCode) {
                    onKeyPressed(k, false);
                }
            }
        }
    }

    /**
     * An animated release goes through the delayed preview dismissal, a plain release removes the
     * preview at once; keys that never show a preview skip both.
     */
    private void onKeyReleased(@Nullable Key key, boolean withAnimation) {
        sDrawingProxy.onKeyReleased(key, withAnimation);
        if (key.noKeyPreview()) {
            return;
        }
        if (withAnimation) {
            dismissKeyPreview(key);
        } else {
            onDismissKeyPreviewWithoutDelay(key);
        }
    }

    public void dismissKeyPreview() {
        dismissKeyPreview(getKey());
    }

    /**
     * Only acts when the remembered container still belongs to this tracker, so a container handed
     * to another pointer is left alone.
     */
    public void dismissKeyPreview(Key releasedKey) {
        if (isShowingPreviewKey()) {
            mKeyPreviewViewContainer.onDismissKeyPreview(releasedKey, this);
        }
    }

    public void onDismissKeyPreviewWithoutDelay(Key releasedKey) {
        if (isShowingPreviewKey()) {
            mKeyPreviewViewContainer.onDismissKeyPreviewWithoutDelay(releasedKey, this);
        }
    }

    public GestureStrokeDrawingPoints getGestureStrokeDrawingPoints() {
        return mGestureStrokeDrawingPoints;
    }

    /**
     * Fills the caller's array with the last seen position.
     */
    public void getLastCoordinates(@NonNull int[] outCoords) {
        CoordinateUtils.set(outCoords, mLastX, mLastY);
    }

    public long getDownTime() {
        return mDownTime;
    }

    /**
     * Copies rather than exposes the internal down coordinates array.
     */
    public void getDownCoordinates(@NonNull int[] outDownCoords) {
        CoordinateUtils.copy(outDownCoords, mDownCoordinates);
    }

    /**
     * Records the down time and position, restarts bogus move tracking from zero, then hit-tests
     * and assigns the current key through the usual move path.
     */
    private Key onDownKey(int x, int y, long eventTime) {
        mDownTime = eventTime;
        CoordinateUtils.set(mDownCoordinates, x, y);
        mBogusMoveEventDetector.reset();
        return onMoveToNewKey(onMoveKeyInternal(x, y), x, y);
    }

    @IntRange(from=0)
    private static int getDistance(int x1, int y1, int x2, int y2) {
        return (int)Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * During handwriting no key is hit and the last coordinates stay unchanged; otherwise the step
     * since the previous point is added to the bogus move total before the position is stored.
     */
    private Key onMoveKeyInternal(int x, int y) {
        if (sInHandWriteInput) return null;
        mBogusMoveEventDetector.addMoveDistance(getDistance(x, y, mLastX, mLastY));
        mLastX = x;
        mLastY = y;
        return mKeyDetector.detectHitKey(x, y);
    }

    private Key onMoveKey(int x, int y) {
        return onMoveKeyInternal(x, y);
    }

    /**
     * Assigns newKey and its position unless a slide is in progress without sliding key input, in
     * which case the old key stays. Either way the slide detector is told the key that is current
     * afterwards, and that key is returned.
     */
    private Key onMoveToNewKey(Key newKey, int x, int y) {
        if (sInHandWriteInput) return null;
        // While sliding, the current key is kept unless a sliding key input is active.
        if (!mSlideEventDetector.isSliding() || mIsInSlidingKeyInput) {
            mCurrentKey = newKey;
            mKeyX = x;
            mKeyY = y;
        }
        mSlideEventDetector.updateSlideKey(mCurrentKey);
        return mCurrentKey;
    }

    static int getActivePointerTrackerCount() {
        return sPointerTrackerQueue.count();
    }

    /**
     * The oldest active tracker is told so when drawing the gesture trail.
     */
    private boolean isOldestTrackerInQueue() {
        return sPointerTrackerQueue.oldest() == this;
    }

    /**
     * Once a batch input starts, every more keys panel is closed and this pointer's long-press
     * timer is cancelled so neither interrupts the gesture.
     */
    @Override //接口BatchInputArbiter.Listener
    public void onStartBatchInput(@NonNull final MotionEvent mKeyboardActionListener) {
        sListener.onStartBatchInput(mKeyboardActionListener);
        dismissAllMoreKeysPanels();
        sTimerProxy.cancelLongPressTimer(this);
    }

    /**
     * Nothing is drawn for a tracker whose tracking was disabled.
     */
    private void showGestureTrail() {
        if (mIsTrackingForActionDisabled) {
            return;
        }
        sDrawingProxy.showGestureTrail(this, isOldestTrackerInQueue());
    }


    private void showGestureInput() {
        sDrawingProxy.showGestureInput(this);
    }

    /**
     * Called from the batch input update timer with the time since the first down.
     */
    public void updateBatchInputByTimer(long elapsedTimeSinceFirstDown) {
        mBatchInputArbiter.updateBatchInput(elapsedTimeSinceFirstDown, this);
    }

    @Override //接口BatchInputArbiter.Listener
    public void onUpdateBatchInput(@NonNull InputPointers batchInputData, long UpdatedTime) {
        sListener.onUpdateBatchInput(batchInputData);
    }

    @Override //接口BatchInputArbiter.Listener
    public void onStartUpdateBatchInputTimer() {
        sTimerProxy.startUpdateBatchInputTimer(this);
    }

    /**
     * The end time is always recorded and the update timer always cancelled, even when tracking
     * was disabled and the result is not delivered, so preview suppression and timers stay
     * consistent.
     */
    @Override //接口BatchInputArbiter.Listener
    public void onEndBatchInput(@NonNull InputPointers batchInputData, long finishTime) {
        sTypingTimeRecorder.recordBatchInputEnd(finishTime);
        sTimerProxy.cancelUpdateBatchInputTimer();
        if (mIsTrackingForActionDisabled) {
            return;
        }
        sListener.onEndBatchInput(batchInputData);
    }

    /**
     * Cancels every active tracker and stops gesture and handwriting detection. The gesture itself
     * is only cancelled, with both listeners notified, from the tracker that started it; on any
     * other tracker sInGesture stays set.
     */
    private void cancelBatchInput() {
        cancelAllPointerTrackers();
        mIsDetectingGesture = false; //停止手势检测
        sInHandWriteInput = false;
        if (!sInGesture) {
            return;
        }
        if (sInGesture && mInGesture) { //只有按下的手指才能释放
            sInGesture = false;
            mInGesture = false;
            sListener.onCancelBatchInput();
            sGestureEventListener.onPointerCancel(mPointerId);
        }
    }

    // 点击事件处理
    public void processMotionEvent(final MotionEvent me, final KeyDetector keyDetector) {
        final int action = me.getActionMasked();
        final long eventTime = me.getEventTime();

        // The slide detector sees every event, move or not, before any tracker acts on it.
        mSlideEventDetector.onEvent(me);
        if (action == MotionEvent.ACTION_MOVE) {
            // While a more keys panel is shown by the only active pointer, only that pointer's
            // moves are handled.
            final boolean requestsCancelSlidingKeyInput
                    = isShowingMoreKeysPanel() && getActivePointerTrackerCount() == 1;
            final int pointerCount = me.getPointerCount();
            for (int index = 0; index < pointerCount; index++) {
                final int id = me.getPointerId(index);
                if (requestsCancelSlidingKeyInput && id != mPointerId) {
                    continue;
                }
                final int x = (int)me.getX(index);
                final int y = (int)me.getY(index);
                // May create a tracker for a pointer id seen for the first time.
                final PointerTracker tracker = getPointerTracker(id);
                tracker.onMoveEvent(x, y, eventTime, me);
            }
        } else {
            final int index = me.getActionIndex();
            final int x = (int)me.getX(index);
            final int y = (int)me.getY(index);
            switch (action) {
                case MotionEvent.ACTION_DOWN:	//收到第一个点
                case MotionEvent.ACTION_POINTER_DOWN:	//收到其他点 多指
                    onDownEvent(x, y, eventTime, me, keyDetector);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    onUpEvent(x, y, eventTime, me);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onCancelEvent(x, y, eventTime);
                    break;
            }
        }
    }


    /**
     * Requires the panel to still name this tracker, since a panel can be shown again for another
     * pointer.
     */
    boolean isShowingMoreKeysPanel() {
        return mMoreKeysPanel != null && mMoreKeysPanel.getPointTracker() == this;
    }

    boolean isShowingPreviewKey() {
        return mKeyPreviewViewContainer != null && mKeyPreviewViewContainer.getPointerTracker() == this;
    }

    /**
     * Dismisses and forgets the panel only when this tracker owns it.
     */
    private void dismissMoreKeysPanel() {
        if (isShowingMoreKeysPanel()) {
            mMoreKeysPanel.dismissMoreKeysPanel();
            mMoreKeysPanel = null;
        }
    }

    /**
     * Takes the panel out of the view hierarchy but keeps the reference, unlike
     * dismissMoreKeysPanel.
     */
    public void removeFramParent(){
        if (isShowingMoreKeysPanel()) mMoreKeysPanel.removeFromParent();
    }

    /**
     * Starts tracking a finger. A down that follows the last up too soon and too close is treated
     * as noise; for example, with a 40 ms and 20 px threshold, a down 30 ms after the up and 10 px
     * from the last point disables tracking for this finger. Otherwise the tracker joins the
     * queue, presses its key, and may begin gesture detection.
     */
    private void onDownEvent(final int x, final int y, final long eventTime, final MotionEvent me,
                             final KeyDetector keyDetector) {
        setKeyDetectorInner(keyDetector); //设置该PointTrack用的键盘
        // Ignore a down event that comes too soon and too close after the last up event.
        final long elapsedTimeFromUp = eventTime - mUpTime;
        if (elapsedTimeFromUp < sParams.mTouchNoiseThresholdTime) {
            final int distanceFromUp = getDistance(x, y, mLastX, mLastY);
            if (distanceFromUp < sParams.mTouchNoiseThresholdDistance) {
                if (DEBUG_MODE) Log.w(TAG, String.format("[%d] onDownEvent: ignore potential noise: time=%d distance=%d", mPointerId, elapsedTimeFromUp, distanceFromUp));
                cancelTrackingForAction();
                return;
            }
        }

        final Key key = getKeyOn(x, y);
        mBogusMoveEventDetector.setVirtualDownPoint(x, y);

        // Pressing a modifier first releases every other active pointer (as phantom ups), so the
        // keys under them are committed before the modifier takes effect; this is skipped during
        // gesture or handwriting input.
        if (key != null && key.isModifier() && !sInHandWriteInput && !sInGesture) {
            sPointerTrackerQueue.releaseAll(eventTime);
        }
        sPointerTrackerQueue.add(this);
        onDownEventInternal(x, y, eventTime);

        // Gesture detection setup is skipped unless the user enabled gestures or handwriting input
        // is enabled.
        if (!sGestureEnabler.isGestureEnabledByUser() && !sGestureEnabler.isGestureInputEnabled())
            return;
        mDownPoint.setPointerId(mPointerId).setX(x).setY(y).setTime(eventTime);

        // 除字符键，其他情况不进入以下流程
        mIsDetectingGesture = (mKeyboard == null) || !(mKeyboard.mId.isAlphabetKeyboard() || mKeyboard.mId.isHandWritingModel()) ? false : true;
        mIsDetectingGesture &= key != null && !key.isModifier();
        if (mIsDetectingGesture) {
            mBatchInputArbiter.startBatchInput(
                    x, y, eventTime, sTypingTimeRecorder.getLastTypingTime(),getActivePointerTrackerCount());
            // The drawing stroke starts with the arbiter's sampled input at the down time, so
            // trail and recognition begin from the same point.
            mGestureStrokeDrawingPoints.startStroke(x, y, mBatchInputArbiter.getSampledInput(eventTime));
        }
    }

    /**
     * Hits the key, decides whether sliding onto other keys counts as selection (always for
     * modifiers), resets per-touch state, and for a hit key reports the press, arms repeat and
     * long-press timers and draws it pressed.
     */
    private void onDownEventInternal(int x, int y, long eventTime) {
        Key key = onDownKey(x, y, eventTime); //获取中心坐标的Key
        mIsAllowedDraggingFinger = sParams.mKeySelectionByDraggingFinger
                || key != null && key.isModifier()
                || mKeyDetector.alwaysAllowsKeySelectionByDraggingFinger();
        mKeyboardLayoutHasBeenChanged = false;
        mIsTrackingForActionDisabled = false;
        resetKeySelectionByDraggingFinger();
        if (key != null) {
            // This onPress call may have changed keyboard layout. In those cases, we should
            // update key according to the new keyboard layout.
            if (callListenerOnPressAndCheckKeyboardLayoutChange(key, 0)) {
                key = onDownKey(x, y, eventTime);
            }
            startRepeatKey(key);
            startLongPressTimer(key);
            setPressedKeyGraphics(key, eventTime);
        }
    }

    /**
     * Whether the slide is a sliding key input is fixed by the first key the finger drags out of:
     * a modifier starts one, any other key does not.
     */
    private void startKeySelectionByDraggingFinger(Key key) {
        if (!mIsInDraggingFinger) {
            mIsInSlidingKeyInput = key.isModifier();
        }
        mIsInDraggingFinger = true;
    }

    /**
     * Also hides any sliding key input preview.
     */
    private void resetKeySelectionByDraggingFinger() {
        mIsInDraggingFinger = false;
        mIsInSlidingKeyInput = false;
        sDrawingProxy.showSlidingKeyInputPreview(null);
    }

    /**
     * Feeds one move point into gesture handling. If the arbiter rejects the point, all batch
     * input is cancelled. A point inside the handwriting area can start handwriting, which then
     * takes priority; otherwise a point on a letter key can start a word gesture owned by this
     * tracker. Historical points pass a null key, so only major events can start a gesture.
     */
    private void onGestureMoveEvent(int x, int y, long eventTime, boolean isMajorEvent,
                                    @Nullable Key key, @NonNull MotionEvent me) {

        if (!mIsDetectingGesture)
            return;

        if(!mBatchInputArbiter.addMovePoint(x, y, eventTime, isMajorEvent, this)) {
            cancelBatchInput();
            return;
        }

        mGestureStrokeDrawingPoints.appendPoint(x, y, mBatchInputArbiter.getSampledInput(eventTime));

        if (isShowingMoreKeysPanel())
            return;

        // The arbiter is asked to start a batch input only when handwriting is not yet running and
        // the point lies in the handwriting area.
        if (!sInHandWriteInput && inGestureInput(x, y) && mBatchInputArbiter.tryStartBatchInput(this, me)) {
            sInHandWriteInput = true;
        }

        if (sInHandWriteInput) {
            showGestureInput();
            return;
        }

        if (!sInGesture && key != null && Character.isLetter(key.getCode())
                && mBatchInputArbiter.tryStartBatchInput(this, me) ) {
            sInGesture = true;
            mInGesture = true;
            // The gesture listener only sees the start and moves of major events, not each
            // historical sample.
            if (isMajorEvent) {
                sGestureEventListener.onPointerDown(mDownPoint, me);
            }
        }
        if (sInGesture && mInGesture) {
            if (key != null) {
                mBatchInputArbiter.appendEvent(me, eventTime, this);
            }
            if (isMajorEvent) {
                sGestureEventListener.onPointerMove(me);
            }
            showGestureTrail();
        }
    }

    /**
     * Historical samples of this pointer go only to gesture handling; the current sample then goes
     * to the more keys panel if this tracker shows one, or to normal key tracking.
     */
    private void onMoveEvent(final int x, final int y, long eventTime, final MotionEvent me) {
        if (mIsTrackingForActionDisabled)
            return;

        if (sGestureEnabler.isGestureEnabledByUser() && me != null) {
            final int index = me.findPointerIndex(mPointerId);
            final int hisBatchCount = me.getHistorySize();

            for (int i = 0; i < hisBatchCount; i++) {
                final int hisX = (int) me.getHistoricalX(index, i);
                final int hisY = (int) me.getHistoricalY(index, i);
                final long time = me.getHistoricalEventTime(i);
                onGestureMoveEvent(hisX, hisY, time, false /* isMajorEvent */, null /* key */, me);
            }
        }

        // The panel works in its own coordinates; the keyboard-side hit test still runs so key
        // highlighting and last coordinates stay current.
        if (isShowingMoreKeysPanel()) {
            final int translatedX = mMoreKeysPanel.translateX(x);
            final int translatedY = mMoreKeysPanel.translateY(y);
            mMoreKeysPanel.onMoveEvent(translatedX, translatedY, mPointerId, eventTime);
            onMoveKey(x, y); // for updating key highlighting
            if (mIsInSlidingKeyInput) {
                sDrawingProxy.showSlidingKeyInputPreview(this);
            }
            return;
        }

        onMoveEventInternal(x, y, eventTime, me);
    }

    /**
     * Presses the key the finger slid onto; a layout change caused by the press makes the key be
     * hit-tested again. If the press left tracking disabled, no long-press timer or pressed
     * graphics follow.
     */
    private void processDraggingFingerInToNewKey(Key newKey, int x, int y, long eventTime) {
        // This onPress call may have changed keyboard layout.
        if (callListenerOnPressAndCheckKeyboardLayoutChange(newKey, 0)) {
            // Re-assign key in accordance with the new keyboard layout.
            newKey = onMoveKey(x, y);
        }
        onMoveToNewKey(newKey, x, y);
        if (mIsTrackingForActionDisabled)
            return;
        startLongPressTimer(newKey);
        setPressedKeyGraphics(newKey, eventTime);
    }

    /**
     * For devices flagged as needing it, commits the old key through an up and starts a fresh down
     * at the new point; the log text only runs in debug mode.
     */
    private void processPhantomSuddenMoveHack(Key newKey, int x, int y, long eventTime,
                                              Key oldKey, int lastX, int lastY, MotionEvent me) {
        if (DEBUG_MODE)
            Log.w(TAG, String.format("[%d] onMoveEvent:" + " phantom sudden move event (distance=%d)"
                            + " is translated to up[%d,%d,%s]/down[%d,%d,%s] events",
                    mPointerId, getDistance(x, y, lastX, lastY), lastX, lastY,
                    Constants.printableCode(oldKey.getCode()), x, y,
                    Constants.printableCode(newKey.getCode())));
        onUpEventInternal(x, y, eventTime, me);
        onDownEventInternal(x, y, eventTime);
    }

    /**
     * Same up-then-down conversion as the phantom hack, used when a short slide right after typing
     * looks like a new tap rather than a drag.
     */
    private void processProximateBogusDownMoveUpEventHack(Key newKey, int x, int y, long eventTime,
                                                          Key oldKey, int lastX, int lastY, MotionEvent me) {
        if (DEBUG_MODE) {
            final float keyDiagonal = (float)Math.hypot(
                    mKeyboard.mMostCommonKeyWidth, mKeyboard.mMostCommonKeyHeight);
            final float radiusByKeyDiagonal =
                    mBogusMoveEventDetector.getDistanceFromDownPoint(x, y) / keyDiagonal;
            Log.w(TAG, String.format("[%d] onMoveEvent:" + " bogus down-move-up event"
                            + " (raidus=%.2f key diagonal) is "
                            + " translated to up[%d,%d,%s]/down[%d,%d,%s] events", mPointerId,
                    radiusByKeyDiagonal, lastX, lastY, Constants.printableCode(oldKey.getCode()),
                    x, y, Constants.printableCode(newKey.getCode())));
        }
        onUpEventInternal(x, y, eventTime, me);
        onDownEventInternal(x, y, eventTime);
    }

    /**
     * Leaving a key releases it with a sliding release, marks the finger as dragging, and cancels
     * the repeat and long-press timers tied to that key.
     */
    private void processDraggingFingerOutFromOldKey(Key oldKey) {
        setReleasedKeyGraphics(oldKey, true);
        callListenerOnRelease(oldKey,  oldKey.getCode(), true);
        startKeySelectionByDraggingFinger(oldKey);
        // The pressing key has been changed, so cancel repeat key action and long-press key
        // action.
        sTimerProxy.cancelPendingKeyTimers(this);
    }

    /**
     * Handles a major move from one key to another. The old key is always released first; then, in
     * order: dragging allowed presses the new key; a large jump on flagged devices becomes up and
     * down; a bogus move after recent typing becomes up and down; a non-dragging finger among
     * several active pointers is lifted and disabled; a pointer not detecting a gesture is
     * disabled; otherwise only the old key's graphics are released.
     */
    private void dragFingerFromOldKeyToNewKey(Key newKey, int x, int y, long eventTime,
                                              Key oldKey, int lastX, int lastY, MotionEvent me) {
        processDraggingFingerOutFromOldKey(oldKey);
        startRepeatKey(newKey);
        if (mIsAllowedDraggingFinger) {
            processDraggingFingerInToNewKey(newKey, x, y, eventTime);
        } else if (sNeedsPhantomSuddenMoveEventHack && getDistance(x, y, lastX, lastY)
                >= mPhantomSuddenMoveThreshold) {
            processPhantomSuddenMoveHack(newKey, x, y, eventTime, oldKey, lastX, lastY, me);
        } else if (sTypingTimeRecorder.isRecentTyping(eventTime)
                && mBogusMoveEventDetector.isBogusDownMoveUp(x, y)) {
            processProximateBogusDownMoveUpEventHack(newKey, x, y, eventTime, oldKey, lastX, lastY, me);
        } else if (getActivePointerTrackerCount() > 1 && !sPointerTrackerQueue.isDraggingTracker(this)) {
            if (DEBUG_MODE)
                Log.w(TAG, String.format("[%d] onMoveEvent: detected sliding finger while multi touching", mPointerId));
            // onUpEvent commits and removes this tracker from the queue before tracking is
            // disabled for any further events.
            onUpEvent(x, y, eventTime, me);
            cancelTrackingForAction();
            setReleasedKeyGraphics(oldKey, true);
        } else if (!mIsDetectingGesture) {
            cancelTrackingForAction();
            setReleasedKeyGraphics(oldKey, true);
        } else {
            setReleasedKeyGraphics(oldKey, true);
        }
    }

    /**
     * Handles a finger leaving its key for empty space: with dragging allowed the current key
     * becomes null, otherwise tracking stops unless a gesture may still start.
     */
    private void dragFingerOutFromOldKey(Key oldKey, int x, int y) {
        processDraggingFingerOutFromOldKey(oldKey);
        if (mIsAllowedDraggingFinger) {
            onMoveToNewKey(null, x, y);
        } else if (!mIsDetectingGesture) {
            cancelTrackingForAction();
        }
    }

    /**
     * Hit-tests the new point, then tries, in order: slide handling on the current key, gesture
     * handling, and finally moving between keys. The first two can return early, so a slide or a
     * started gesture keeps the key-change logic from running.
     */
    private void onMoveEventInternal(final int x, final int y, final long eventTime, @Nullable final MotionEvent me) {
        final int lastX = mLastX;
        final int lastY = mLastY;
        final Key oldKey = mCurrentKey;
        final Key newKey = onMoveKey(x, y);

        if (!isShowingMoreKeysPanel()	//更多按键的那个弹出菜单
                && !sInHandWriteInput
                && !sInGesture
                && !mIsInSlidingKeyInput
                && !(sGestureEnabler.isGestureEnabledByUser() && (mSlideEventDetector.isSlidingUp()
                || mSlideEventDetector.isSlidingDown()))) {
            // During a slide only the preview follows the finger; no key change is considered.
            if (mSlideEventDetector.isSliding()) {
                if (isShowingPreviewKey()) {
                    mKeyPreviewViewContainer.updatePosition(x, y);
                }
                return;
            } else if (mSlideEventDetector.detectSlide(mCurrentKey, newKey, mKeyX, mKeyY, x, y)) {
                if (isShowingPreviewKey()) {
                    mKeyPreviewViewContainer.onActive(x, y);
                }
                sTimerProxy.cancelPendingKeyTimers(this);
                setPressedKeyGraphics(oldKey, eventTime);
                return;
            }
        }
        if (sGestureEnabler.isGestureEnabledByUser() || sGestureEnabler.isGestureInputEnabled()) {
            onGestureMoveEvent(x, y, eventTime, true /* isMajorEvent */, newKey, me);
            // Once a gesture is running, the key the finger was on is dropped and released so it
            // is not committed on up.
            if (sInGesture) {
                mCurrentKey = null;
                setReleasedKeyGraphics(oldKey, true);
                return;
            }
        }

        if (newKey != null) {
            // The pointer has been slid in to a new key
            if (oldKey != null && isMajorEnoughMoveToBeOnNewKey(x, y, eventTime, newKey)) {
                dragFingerFromOldKeyToNewKey(newKey, x, y, eventTime, oldKey, lastX, lastY, me);
            } else if (oldKey == null) {
                processDraggingFingerInToNewKey(newKey, x, y, eventTime);
            }
        } else { // newKey == null
            // The pointer has been slid out from the previous key
            if (oldKey != null && isMajorEnoughMoveToBeOnNewKey(x, y, eventTime, newKey)) {
                dragFingerOutFromOldKey(oldKey, x, y);
            }
        }

        if (mIsInSlidingKeyInput) {
            sDrawingProxy.showSlidingKeyInputPreview(this);
        }
    }

    /**
     * Records the up time for the next down's noise check, processes the up, then leaves the
     * queue.
     */
    private void onUpEvent(int x, int y, long eventTime, MotionEvent me) {
        sTimerProxy.cancelKeyTimers(this);
        mUpTime = eventTime;
        onUpEventInternal(x, y, eventTime, me);
        sPointerTrackerQueue.remove(this);
    }

    /**
     * Called by the queue when another pointer needs this one released: the current key is
     * committed at the last seen position, then tracking is disabled so later moves and the real
     * up send nothing more.
     */
    @Override //接口PointerTrackerQueue.Element
    public void onPhantomUpEvent(long eventTime, MotionEvent me) {
        onUpEventInternal(mLastX, mLastY, eventTime, me);
        cancelTrackingForAction();
    }

    /**
     * Captures and clears the per-touch state first, then releases the key graphics. The first
     * matching path ends the up: the more keys panel, handwriting, word gesture, disabled
     * tracking, or a key that was already repeating. Only when none applies is the key at the
     * stored key position committed.
     */
    private void onUpEventInternal(int x, int y, long eventTime, MotionEvent me) {
        sTimerProxy.cancelPendingKeyTimers(this);
        final boolean isInDraggingFinger = mIsInDraggingFinger;
        final boolean isInSlidingKeyInput = mIsInSlidingKeyInput;
        resetKeySelectionByDraggingFinger();
        mIsDetectingGesture = false;

        final Key currentKey = mCurrentKey;
        mCurrentKey =  null;
        final int currentRepeatingKeyCode = mCurrentRepeatingKeyCode;
        mCurrentRepeatingKeyCode = -1;

        setReleasedKeyGraphics(currentKey, true);
        // The panel receives the up (unless tracking was disabled) and is then dismissed either
        // way.
        if (isShowingMoreKeysPanel()) {
            if (!mIsTrackingForActionDisabled) {
                final int translatedX = mMoreKeysPanel.translateX(x);
                final int translatedY = mMoreKeysPanel.translateY(y);
                mMoreKeysPanel.onUpEvent(translatedX, translatedY, mPointerId, eventTime);
            }
            dismissMoreKeysPanel();
            return;
        }

        if (sInHandWriteInput) {	//手写输入
            // Handwriting stays active until the arbiter reports it finished; the trail view is
            // refreshed in both cases.
            if(mBatchInputArbiter.finishBatchInput(me, eventTime, getActivePointerTrackerCount(), this)) {
                sInHandWriteInput = false;
            }
            showGestureInput();
            return;
        }

        if(sInGesture) {
            if (currentKey != null) {
                callListenerOnRelease(currentKey, currentKey.getCode(), true);
            }
            if (sInGesture && mInGesture) {
                // A pointer count of 1 is passed here, unlike the handwriting path, which passes
                // the real active count.
                if(mBatchInputArbiter.finishBatchInput(me, eventTime, 1, this)) {
                    sInGesture = false;
                    mInGesture = false;
                    if (me != null)
                        sGestureEventListener.onPointerUp(me);
                }

                showGestureTrail();
            }
            return; 
        }

        if (mIsTrackingForActionDisabled) {
            return;
        }

        // A repeating key has already sent its code while repeating.
        if (currentKey != null
                && currentKey.isRepeatable()
                && currentKey.getCode() == currentRepeatingKeyCode
                && !isInDraggingFinger) {
            return;
        }

        if (KeyboardProperties.CapacityError.getValue()) updateCorrectionText(currentKey);

        // Uses mKeyX and mKeyY, where the key was acquired, not the up coordinates.
        detectAndSendKey(currentKey, mKeyX, mKeyY, eventTime, me);

        if (isInSlidingKeyInput) {
            callListenerOnFinishSlidingInput();
        }
    }

    /**
     * Has no effect while this tracker shows a more keys panel, so the panel can still receive the
     * final up.
     */
    @Override
    public void cancelTrackingForAction() {
        // Disable tracking operation associated with this {@link PointerTracker} such as key
        // selection, showing key preview etc.
        if (isShowingMoreKeysPanel()) return;
        mIsTrackingForActionDisabled = true;
    }

    public boolean isInOperation() {
        return !mIsTrackingForActionDisabled;
    }

    //此处用于长按等显示More的相关的处理情况
    public void onLongPressed() {
        sTimerProxy.cancelLongPressTimer(this);
        if (isShowingMoreKeysPanel()) {
            return;
        }
        final Key key = getKey();
        if (key == null)
            return;

        // 特殊key的长按处理，不适合的情况则显示更多按键盘
        if (key.hasNoPanelAutoMoreKey()) {
            sTimerProxy.cancelKeyRepeatTimer(this);
            sGestureEventListener.onPointerCancel(mPointerId);
            cancelKeyTracking();
            // Uses the code of the first entry in the key's more keys.
            final int autoKeyCode = key.getMoreKeys()[0].code;
            SoundManager.getInstance().playKeyFeedback(key.getCode(), key.soundName);
            sListener.onPressKey(autoKeyCode, 0, true);
            sListener.onCodeInput(autoKeyCode, -1, -1, false ,1);
            sListener.onReleaseKey(autoKeyCode, false);

            return;
        }

        // Some keys hand their long press to the listener as a custom request.
        final int code = key.getCode();
        if (code == -10) {
            if (sListener.onCustomRequest(1)) {
                cancelKeyTracking();
                sListener.onReleaseKey(code, false);
                return;
            }
        } else if (code == Key.CODE_SPACE && sListener.onCustomRequest(7)) {
            cancelKeyTracking();
            sListener.onReleaseKey(code, false);
            return;
        }

        final MoreKeysPanel moreKeysPanel = sDrawingProxy.showMoreKeysKeyboard(key, this);
        if (moreKeysPanel == null)
            return;
        // Only after the panel opened are key repeat and the pointer's gesture stopped, so a
        // failed panel leaves normal tracking intact.
        sTimerProxy.cancelKeyRepeatTimer(this);
        // Exclusively dragging over more key panel.
        sGestureEventListener.onPointerCancel(mPointerId);
        mSlideEventDetector.resetSlide();

        final int translatedX = moreKeysPanel.translateX(mLastX);
        final int translatedY = moreKeysPanel.translateY(mLastY);
        // The synthetic down is stamped with the current uptime, not the original event time.
        moreKeysPanel.onDownEvent(translatedX, translatedY, mPointerId, SystemClock.uptimeMillis() );
        mMoreKeysPanel = moreKeysPanel;
    }

    /**
     * Ends this finger's key handling without committing anything: dragging state cleared,
     * tracking disabled, key released, tracker taken out of the queue.
     */
    private void cancelKeyTracking() {
        resetKeySelectionByDraggingFinger();
        cancelTrackingForAction();
        setReleasedKeyGraphics(mCurrentKey, true);
        sPointerTrackerQueue.remove(this);
    }

    /**
     * Cancels batch input and every active tracker, releases the rest of the queue, then clears
     * this tracker's own timers, graphics, dragging state and panel.
     */
    private void onCancelEvent(int x, int y, long eventTime) {
        cancelBatchInput();
        cancelAllPointerTrackers();
        sPointerTrackerQueue.releaseAll(eventTime);
        onCancelEventInternal();
    }

    private void onCancelEventInternal() {
        sTimerProxy.cancelPendingKeyTimers(this);
        setReleasedKeyGraphics(mCurrentKey, true);
        resetKeySelectionByDraggingFinger();
        dismissMoreKeysPanel();
    }

    /**
     * Decides whether a move counts as leaving the current key. Never during a slide without
     * sliding key input or inside the handwriting area; always when the key changes from none.
     * Otherwise the point must be past the key edge by the hysteresis distance, for example 25 px
     * out with a 20 px hysteresis gives 625 ≥ 400, or be a proximate bogus move right after typing
     * when dragging is not allowed.
     */
    private boolean isMajorEnoughMoveToBeOnNewKey(int x, int y, long eventTime, Key newKey) {
        // && binds tighter than ||, so this reads (sliding and not sliding key input) or inside
        // the handwriting area.
        if (mSlideEventDetector.isSliding() && !mIsInSlidingKeyInput
                || inGestureInput(x, y))
            return false;
        final Key curKey = mCurrentKey;
        if (newKey == curKey)
            return false;
        if (curKey == null)
            return true;

        final int keyHysteresisDistanceSquared = mKeyDetector.getKeyHysteresisDistanceSquared(
                mIsInSlidingKeyInput);
        final int distanceFromKeyEdgeSquared = curKey.squaredDistanceToEdge(x, y);
        if (distanceFromKeyEdgeSquared >= keyHysteresisDistanceSquared) {
            if (DEBUG_MODE) {
                final float distanceFromKeyEdgeRatio = (float)Math.sqrt(distanceFromKeyEdgeSquared)
                        / mKeyboard.mMostCommonKeyWidth;
                Log.d(TAG, String.format("[%d] isMajorEnoughMoveToBeOnNewKey:"
                                + " %.2f key width from key edge", mPointerId, distanceFromKeyEdgeRatio));
            }
            return true;
        }
        if (!mIsAllowedDraggingFinger
                && sTypingTimeRecorder.isRecentTyping(eventTime)
                && mBogusMoveEventDetector.isProximateBogusMove(x, y)) {
            if (DEBUG_MODE) {
                final float keyDiagonal = (float)Math.hypot(
                        mKeyboard.mMostCommonKeyWidth, mKeyboard.mMostCommonKeyHeight);
                final float radiusByKeyDiagonal =
                        mBogusMoveEventDetector.getVirtualDownDistance() / keyDiagonal;
                Log.d(TAG, String.format("[%d] isMajorEnoughMoveToBeOnNewKey:"
                                + " %.2f key diagonal from virtual down point", mPointerId,
                        radiusByKeyDiagonal));
            }
            return true;
        }
        return false;
    }

    /**
     * No timer during a gesture, for a null key or a key without long press, or while dragging
     * onto a key that has no more keys.
     */
    private void startLongPressTimer(@Nullable Key key) {
        if (sInGesture) {
            return;
        }

        if (key == null)
            return;
        if (!key.isLongPressEnabled()) {
            return;
        }
        if (mIsInDraggingFinger && key.getMoreKeys() == null) {
            return;
        }

        final int longPressTimeout = getLongPressTimeout(key.getCode());
        // A timeout of zero or less means the key never long-presses.
        if (longPressTimeout <= 0) {
            return;
        }
        sTimerProxy.startLongPressTimer(this, longPressTimeout);
    }

    /**
     * Shift uses its own shift-lock timeout and ignores the sliding multiplier; every other key
     * reads the current keyboard preference and triples it during sliding key input.
     */
    private int getLongPressTimeout(int code) {
        if (code == Key.CODE_SHIFT)
            return sParams.mLongPressShiftLockTimeout;
        int timeout = MyPreferencesManager.getKeyboardPreferences().getCurrent().getKeyLongpressTimeout();
        if (mIsInSlidingKeyInput) {
            return timeout * MULTIPLIER_FOR_LONG_PRESS_TIMEOUT_IN_SLIDING_INPUT;
        }
        return timeout;
    }

    /**
     * A null key reports cancelled input. During a slide the first character of the slide text for
     * the key is sent as its code, and nothing is sent when there is no slide text; otherwise the
     * key's own code is sent, followed by a non-sliding release.
     */
    private void detectAndSendKey(Key key, int x, int y, long eventTime, MotionEvent me) {
        if (key == null) {
            callListenerOnCancelInput();
            return;
        }
        if(mSlideEventDetector.isSliding()) {
            if(mSlideEventDetector.getSlideText(key) != null){
                char code = mSlideEventDetector.getSlideText(key).charAt(0);
                callListenerOnCodeInput(key, code, x, y, eventTime, false, me);
                callListenerOnRelease(key, code, false);
            }
        } else {
            int code = key.getCode();
            callListenerOnCodeInput(key, code, x, y, eventTime, false, me);
            callListenerOnRelease(key, code, false);
        }
    }

    /**
     * Arms the first repeat only for a repeatable key pressed directly, not during a gesture or
     * while dragging.
     */
    private void startRepeatKey(Key key) {
        if (sInGesture) {
            return;
        }
        if (key == null) {
            return;
        }
        if (!key.isRepeatable()) {
            return;
        }
        if (mIsInDraggingFinger) {
            return;
        }
        startKeyRepeatTimer(1);
    }

    /**
     * Timer callback for key repeats. If this tracker's key still has the repeated code, gesture
     * detection stops, the next repeat is scheduled, and a press and a repeat code are sent;
     * otherwise the repeating code is cleared so the up commits normally.
     */
    public void onKeyRepeat(int code, int repeatCount) {
        final Key key = getKey();
        if (key != null && key.getCode() == code) {
            mCurrentRepeatingKeyCode = code;
            mIsDetectingGesture = false;
            startKeyRepeatTimer(repeatCount + 1);
            callListenerOnPressAndCheckKeyboardLayoutChange(key, repeatCount);
            callListenerOnCodeInput(key, code, mKeyX, mKeyY, SystemClock.uptimeMillis(),
                    true, null /* me */ );
        } else {
            mCurrentRepeatingKeyCode = -1;
        }
    }

    /**
     * Formats the pointer id, a "-" marker when tracking is disabled, the title, position, time
     * and current key for the debug log.
     */
    private void printTouchEvent(String title, int x, int y, long eventTime) {
        final Key key = mCurrentKey;
        final String code = (key == null) ? "none" : Constants.printableCode(key.getCode());
        Log.d(TAG, String.format("[%d]%s%s %4d %4d %5d %s", mPointerId, 
                mIsTrackingForActionDisabled ? "-" : " ", title, x, y, eventTime, code));
    }

    /**
     * The first repeat waits the start timeout, later ones the interval; with 400 and 50 ms a held
     * key repeats at 400, 450, 500 ms and so on.
     */
    private void startKeyRepeatTimer(int repeatCount) {
        final int delay = (repeatCount == 1) ? sParams.mKeyRepeatStartTimeout
                : sParams.mKeyRepeatInterval;
        sTimerProxy.startKeyRepeatTimer(this, repeatCount, delay);
    }

    /**
     * Forwards the request code to the listener and ignores its result.
     */
    public void callListenerCustomRequest(int requestCode) {
        sListener.onCustomRequest(requestCode);
    }

    private void updateCorrectionText(Key key) {
        if (key == null) return;
    }

    /**
     * Pointer settings read once from the keyboard view attributes; every value defaults to false
     * or 0 when the attribute is absent, and a 0 noise threshold time means onDownEvent only
     * ignores a down reported before the previous up.
     */
    static final class PointerTrackerParams {
        public final boolean mKeySelectionByDraggingFinger;
        public final int mTouchNoiseThresholdTime;
        public final int mTouchNoiseThresholdDistance;
        public final int mSuppressKeyPreviewAfterBatchInputDuration;
        public final int mKeyRepeatStartTimeout;
        public final int mKeyRepeatInterval;
        public final int mLongPressShiftLockTimeout;

        public PointerTrackerParams(TypedArray mainKeyboardViewAttr) {
            mKeySelectionByDraggingFinger = mainKeyboardViewAttr.getBoolean(R.styleable.MainKeyboardView_keySelectionByDraggingFinger, false);
            mTouchNoiseThresholdTime = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_touchNoiseThresholdTime, 0);
            // Read as a dimension and converted to whole pixels, so it can be compared directly
            // with getDistance results.
            mTouchNoiseThresholdDistance = mainKeyboardViewAttr.getDimensionPixelSize(R.styleable.MainKeyboardView_touchNoiseThresholdDistance, 0);
            mSuppressKeyPreviewAfterBatchInputDuration = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_suppressKeyPreviewAfterBatchInputDuration, 0);
            mKeyRepeatStartTimeout = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_keyRepeatStartTimeout, 0);
            mKeyRepeatInterval = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_keyRepeatInterval, 0);
            mLongPressShiftLockTimeout = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_longPressShiftLockTimeout, 0);
        }
    }
}
