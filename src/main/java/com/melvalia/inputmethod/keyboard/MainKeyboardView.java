/*
 * Turns raw touches on the main keyboard into key events: each MotionEvent goes to the
 * PointerTracker of its pointer id. This view is registered through PointerTracker.init as the
 * trackers' drawing and timer callbacks. Trackers call back into it to press or release keys, show
 * or dismiss previews in the parent ViewGroup, open the more-keys panel and start or cancel
 * delayed work. One main-looper handler delivers that delayed work, keyed by message type and
 * tracker, back to the tracker that asked. onTouchEvent ignores touches until setKeyboard has run,
 * and setKeyboard is also what hands the key detector to the trackers.
 */
package com.melvalia.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.common.CoordinateUtils;
import com.melvalia.inputmethod.imecontrol.SuggestedWords;
import com.melvalia.inputmethod.imecontrol.gesture.GestureListener;
import com.melvalia.inputmethod.keyboard.internal.DrawingProxy;
import com.melvalia.inputmethod.keyboard.internal.KeyPreviewManager;
import com.melvalia.inputmethod.keyboard.internal.PreviewStyle;
import com.melvalia.inputmethod.keyboard.internal.TimerProxy;
import com.hitap.inputmethod.R;

/**
 * The keyboard view that takes touches: each pointer goes to its PointerTracker, which sends the
 * keys to the KeyboardActionListener. It runs the trackers' timers (long press, key repeat,
 * typing state, gesture updates) and shows key previews and more-keys panels in its parent.
 */
public class MainKeyboardView extends KeyboardView implements DrawingProxy, TimerProxy,
        KeyPreviewViewContainer.Controller {
    /**
     * Message codes for mTimerHandler. Every message except the typing-state one carries its
     * PointerTracker in obj, so removeMessages(what, tracker) cancels only that pointer's timer.
     */
    private static final int MSG_LONGPRESS_KEY = 1;
    private static final int MSG_REPEAT_KEY = 2;
    private static final int MSG_TYPING_STATE_EXPIRED = 3;
    private static final int MSG_UPDATE_BATCH_INPUT = 4;

    private final KeyDetector mKeyDetector;
    private final PreviewStyle mPreviewStyle;
    private final KeyPreviewManager mKeyPreviewManager;
    /**
     * Milliseconds after a letter key press during which typing counts as active; see
     * startKeyPressTimer and isTypingStateActive.
     */
    private final int mTypingStateTimeout;
    /**
     * Milliseconds between timer-driven gesture updates; 0 when the attribute is not set.
     */
    private final int mBatchInputUpdateTime;
    /**
     * Reused buffer for this view's top-left in its parent, refilled before each preview so no
     * array is allocated per preview.
     */
    private final int[] mOriginCoords = CoordinateUtils.newInstance();
    private final TimerHandler mTimerHandler = new TimerHandler();

    /**
     * Starts as EMPTY_LISTENER, so a more-keys panel opened before setKeyboardActionListener still
     * gets a non-null listener.
     */
    private KeyboardActionListener mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
    private boolean mKeyPreviewPopupOn;
    private boolean mSlidingKeyInputPreviewEnabled;
    private boolean mGestureTrailEnabled;
    private boolean mShowsLanguageOnSpacebar;
    /**
     * Created on the first more-keys request and reused after that; deallocateMemory drops it.
     */
    private MoreKeysPanel mMoreKeysPanel;

    public MainKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainKeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Values come from the XML attributes first, then the defStyle attribute, then the
        // MainKeyboardView style as the fallback.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainKeyboardView,
                defStyle, R.style.MainKeyboardView);
        // The trackers get their settings and this view as both callbacks before any touch can
        // arrive, and while the array is still readable.
        PointerTracker.init(a, this, this);
        mKeyDetector = new KeyDetector(
                a.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistance, 0),
                a.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistanceForSlidingModifier, 0));
        mPreviewStyle = new PreviewStyle(a);
        mTypingStateTimeout = a.getInt(R.styleable.MainKeyboardView_gestureStaticTimeThresholdAfterFastTyping, 0);
        mBatchInputUpdateTime = a.getInt(R.styleable.MainKeyboardView_gestureRecognitionUpdateTime, 0);
        // All reads from the TypedArray must happen above this line; it must not be used after
        // recycle.
        a.recycle();
        mKeyPreviewManager = new KeyPreviewManager(mPreviewStyle);
    }

    private final class TimerHandler extends Handler {
        TimerHandler() {
            // Bound to the main looper, so timer callbacks run on the UI thread alongside the
            // touch events.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            // Null for MSG_TYPING_STATE_EXPIRED, which falls to default and does nothing on
            // delivery: only its pending presence matters, through isTypingStateActive.
            final PointerTracker tracker = (PointerTracker) msg.obj;
            switch (msg.what) {
                case MSG_LONGPRESS_KEY:
                    tracker.onLongPressed();
                    break;
                case MSG_REPEAT_KEY:
                    // arg1 is the key code and arg2 the repeat count, as packed by
                    // startKeyRepeatTimer.
                    tracker.onKeyRepeat(msg.arg1, msg.arg2);
                    break;
                case MSG_UPDATE_BATCH_INPUT:
                    // Passes the time since the gesture's down event; for example, a down at
                    // uptime 10000 handled at 10350 gives 350 ms.
                    tracker.updateBatchInputByTimer(android.os.SystemClock.uptimeMillis() - tracker.getDownTime());
                    // Re-arming here makes the update periodic until cancelUpdateBatchInputTimer
                    // removes the pending message.
                    startUpdateBatchInputTimer(tracker);
                    break;
                default:
                    break;
            }
        }
    }

    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
        // The trackers hold the listener statically; the field copy above is what gets passed to
        // more-keys panels.
        PointerTracker.setKeyboardActionListener(listener);
    }

    public void setGestureEventListener(final GestureListener listener) {
        PointerTracker.setGestureEventListener(listener);
    }

    @Override
    public void setKeyboard(final Keyboard keyboard) {
        // Pending long-press and repeat messages belong to keys of the old layout, so they are
        // dropped before the swap; typing-state and batch-update messages are kept.
        mTimerHandler.removeMessages(MSG_LONGPRESS_KEY);
        mTimerHandler.removeMessages(MSG_REPEAT_KEY);
        super.setKeyboard(keyboard);
        // The detector takes the negated padding as its offsets, and it is handed to the trackers
        // only after it has the new keyboard.
        mKeyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop());
        PointerTracker.setKeyDetector(mKeyDetector);
        // Hand-input mode follows whether the new keyboard has a handwriting pad.
        updateGestureInputState(keyboard.getHandWritingPad() != null);
    }

    /**
     * Coordinates as the key detector sees them; -1 stays -1.
     */
    public int getKeyX(final int x) {
        return x == -1 ? x : mKeyDetector.getTouchX(x);
    }

    public int getKeyY(final int y) {
        return y == -1 ? y : mKeyDetector.getTouchY(y);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        // Returning false without a keyboard leaves the event unconsumed.
        if (getKeyboard() == null) {
            return false;
        }
        // The event goes to the tracker of the pointer at the action index, one tracker per
        // pointer id.
        final int id = me.getPointerId(me.getActionIndex());
        final PointerTracker tracker = PointerTracker.getPointerTracker(id);
        // While a more-keys panel shows, a new finger is ignored.
        if (isShowingMoreKeysPanel() && !tracker.isShowingMoreKeysPanel()
                && PointerTracker.getActivePointerTrackerCount() == 1) {
            // Consumed rather than passed on, so that finger neither types on the keys under the
            // panel nor reaches other views.
            return true;
        }
        // The tracker gets the detector as well, to find keys under the pointer.
        tracker.processMotionEvent(me, mKeyDetector);
        return true;
    }

    public void setKeyPreviewPopupEnabled(final boolean previewEnabled, final int delay) {
        mKeyPreviewPopupOn = previewEnabled;
        mPreviewStyle.setVisibility(previewEnabled, delay);
    }

    public boolean isKeyPreviewPopupOn() {
        return mKeyPreviewPopupOn;
    }

    public void setKeyPreviewAnimationParams(final boolean hasCustomAnimationParams,
                                             final float showUpStartXScale, final float showUpStartYScale,
                                             final int showUpDuration, final float dismissEndXScale,
                                             final float dismissEndYScale, final int dismissDuration) {
        mPreviewStyle.setAnimation(hasCustomAnimationParams, showUpStartXScale, showUpStartYScale,
                showUpDuration, dismissEndXScale, dismissEndYScale, dismissDuration);
    }

    public void setSlidingKeyInputPreviewEnabled(final boolean enabled) {
        mSlidingKeyInputPreviewEnabled = enabled;
    }

    public void startDisplayLanguageOnSpacebar(final boolean showsLanguage) {
        mShowsLanguageOnSpacebar = showsLanguage;
        invalidateAllKeys();
    }

    public void setGestureHandlingEnabledByUser(final boolean gestureEnabled, final boolean gestureTrailEnabled) {
        PointerTracker.setGestureHandlingEnabledByUser(gestureEnabled);
        // The gesture flag goes to the trackers; the trail flag stays here and gates
        // showGestureTrail.
        mGestureTrailEnabled = gestureTrailEnabled;
    }

    public void setGestureHandlingEnabledByEditor(final boolean enabled) {
        PointerTracker.setGestureHandlingEnabledByEditor(enabled);
    }

    public void setMainDictionaryAvailability(final boolean available) {
        PointerTracker.setMainDictionaryAvailability(available);
    }

    public void setKeySwipeUpEnable(final boolean enabled) {
        PointerTracker.setKeySwipeUpEnable(enabled);
    }

    public void setKeySwipeDownEnable(final boolean enabled) {
        PointerTracker.setKeySwipeDownEnable(enabled);
    }

    /**
     * The hand-input keyboard takes strokes instead of keys; other panels turn it off.
     */
    public void updateGestureInputState(final boolean enabled) {
        PointerTracker.setInHandInputKeyboard(enabled);
    }

    public void showGestureFloatingPreviewText(final SuggestedWords suggestedWords, final boolean dismissDelayed) {
        invalidate();
    }

    public boolean isShowingMoreKeysPanel() {
        return PointerTracker.hasShowingMoreKeysPanel();
    }

    public View getVisibleKeyboardView() {
        return this;
    }

    public void cancelAllOngoingEvents() {
        // A null token removes every pending message of every type and tracker, including the
        // typing-state timer.
        mTimerHandler.removeCallbacksAndMessages(null);
        PointerTracker.setReleasedKeyGraphicsToAllKeys();
        PointerTracker.dismissAllMoreKeysPanels();
        PointerTracker.cancelAllPointerTrackers();
    }

    public void closing() {
        cancelAllOngoingEvents();
    }

    public void onHideWindow() {
        cancelAllOngoingEvents();
    }

    public void deallocateMemory() {
        // Only the panel reference is dropped; showMoreKeysKeyboard creates a new one on the next
        // request.
        mMoreKeysPanel = null;
    }

    // DrawingProxy

    @Override
    public void onKeyPressed(@Nullable final Key key, final boolean withPreview) {
        // The preview flag is not used here; previews come through getKeyPreviewViewContainer and
        // onShowKeyPreview.
        setKeyPressed(key, true);
    }

    @Override
    public void onKeyReleased(@Nullable final Key key, final boolean withAnimation) {
        setKeyPressed(key, false);
    }

    @Nullable
    @Override
    public KeyPreviewViewContainer getKeyPreviewViewContainer(@NonNull final Key key,
                                                              @NonNull final PointerTracker tracker) {
        // No preview while the popup setting is off or without a ViewGroup parent to host the
        // container.
        if (!mKeyPreviewPopupOn || !(getParent() instanceof ViewGroup)) {
            return null;
        }
        // The manager supplies the container for this key inside the parent, and this view is set
        // as its controller on every call.
        final KeyPreviewViewContainer container = mKeyPreviewManager.obtainContainer(key, (ViewGroup) getParent());
        container.setController(this);
        return container;
    }

    @Override
    public void onShowKeyPreview(@Nullable final Key key, @Nullable final KeyPreviewViewContainer container) {
        // Previews are placed in the parent's coordinates, so this view's top-left there is the
        // origin, e.g. (0, 120) when the keyboard sits 120 px below the parent's top.
        CoordinateUtils.set(mOriginCoords, getLeft(), getTop());
        mKeyPreviewManager.showPreview(key, getKeyboardViewDrawParams(), getWidth(), mOriginCoords,
                container, true);
    }

    @Override
    public void onDismissKeyPreview(@Nullable final Key key, @Nullable final KeyPreviewViewContainer container) {
        // Differs from onDismissKeyPreviewWithoutDelay only in passing true to dismissPreview.
        mKeyPreviewManager.dismissPreview(key, true);
    }

    @Override
    public void onDismissKeyPreviewWithoutDelay(@Nullable final Key key,
                                                @Nullable final KeyPreviewViewContainer container) {
        mKeyPreviewManager.dismissPreview(key, false);
    }

    /**
     * Opens the key's more keys above it, in this view's parent.
     */
    @Nullable
    @Override
    public MoreKeysPanel showMoreKeysKeyboard(@NonNull final Key key, @NonNull final PointerTracker tracker) {
        final Keyboard keyboard = getKeyboard();
        // Nothing opens for a key without more keys, before a keyboard is set, or without a
        // ViewGroup parent to add the panel to.
        if (key.getMoreKeys() == null || key.getMoreKeys().length == 0 || keyboard == null
                || !(getParent() instanceof ViewGroup)) {
            return null;
        }
        // Each more key gets the parent key's width and height as its cell size.
        final MoreKeysKeyboard moreKeysKeyboard = new MoreKeysKeyboard.Builder(key, keyboard,
                key.getWidth(), key.getHeight()).build();
        if (mMoreKeysPanel == null) {
            mMoreKeysPanel = new MoreKeysPanel(getContext());
        }
        // Centred over the key, kept inside the keyboard, one row above the key.
        int x = getLeft() + key.getX() + key.getWidth() / 2 - moreKeysKeyboard.mOccupiedWidth / 2;
        // Example: view left 0 and width 1080, key at x 1000 with width 100, panel width 300: x
        // starts at 900 and is clamped to 780, so the panel ends at the view's right edge; a panel
        // wider than the view starts at its left edge.
        x = Math.max(getLeft(), Math.min(x, getLeft() + getWidth() - moreKeysKeyboard.mOccupiedWidth));
        // Example: view top 600, key y 20, panel height 160 gives y 460; a panel that would rise
        // above the parent is held at 0.
        final int y = Math.max(0, getTop() + key.getY() - moreKeysKeyboard.mOccupiedHeight);
        // The first pair is the panel's position relative to this view, which the panel subtracts
        // from touches in this view's coordinates; the second pair places it in the parent.
        mMoreKeysPanel.showMoreKeysPanel((ViewGroup) getParent(), moreKeysKeyboard, x - getLeft(),
                y - getTop(), x, y, tracker, mKeyboardActionListener);
        return mMoreKeysPanel;
    }

    @Override
    public void showSlidingKeyInputPreview(@Nullable final PointerTracker tracker) {
        if (mSlidingKeyInputPreviewEnabled) {
            invalidate();
        }
    }

    @Override
    public void showGestureTrail(@NonNull final PointerTracker tracker, final boolean showsFloatingPreviewText) {
        if (mGestureTrailEnabled) {
            invalidate();
        }
    }

    @Override
    public void showGestureInput(@NonNull final PointerTracker tracker) {
        invalidate();
    }

    @Override
    public boolean pointerInGestureInputView(final int x, final int y) {
        final Keyboard keyboard = getKeyboard();
        final Key pad = keyboard == null ? null : keyboard.getHandWritingPad();
        // True only when the keyboard has a handwriting pad and (x, y) falls on it; false before
        // any keyboard is set.
        return pad != null && pad.isOnKey(x, y);
    }

    // TimerProxy

    @Override
    public void startKeyPressTimer(final Key key) {
        // Every key press ends the current typing window, and only letter codes open a new one, so
        // a digit or space press leaves typing inactive.
        mTimerHandler.removeMessages(MSG_TYPING_STATE_EXPIRED);
        if (Character.isLetter(key.getCode())) {
            mTimerHandler.sendEmptyMessageDelayed(MSG_TYPING_STATE_EXPIRED, mTypingStateTimeout);
        }
    }

    @Override
    public boolean isTypingStateActive() {
        // Typing counts as active exactly while the expiry message is still pending.
        return mTimerHandler.hasMessages(MSG_TYPING_STATE_EXPIRED);
    }

    @Override
    public void startKeyRepeatTimer(final PointerTracker tracker, final int repeatCount, final int delay) {
        final Key key = tracker.getKey();
        // A delay of 0 means no repeat, and a tracker holding no key has nothing to repeat.
        if (key == null || delay == 0) {
            return;
        }
        // Earlier repeat messages are not removed here; the key code and count travel in arg1 and
        // arg2.
        mTimerHandler.sendMessageDelayed(
                mTimerHandler.obtainMessage(MSG_REPEAT_KEY, key.getCode(), repeatCount, tracker), delay);
    }

    @Override
    public void startLongPressTimer(final PointerTracker tracker, final int delay) {
        // Removing this tracker's pending long press first keeps at most one per pointer, so
        // restarting pushes the deadline back instead of adding a second one.
        mTimerHandler.removeMessages(MSG_LONGPRESS_KEY, tracker);
        mTimerHandler.sendMessageDelayed(mTimerHandler.obtainMessage(MSG_LONGPRESS_KEY, tracker), delay);
    }

    @Override
    public void cancelLongPressTimer(final PointerTracker tracker) {
        mTimerHandler.removeMessages(MSG_LONGPRESS_KEY, tracker);
    }

    @Override
    public void cancelKeyRepeatTimer(final PointerTracker tracker) {
        mTimerHandler.removeMessages(MSG_REPEAT_KEY, tracker);
    }

    @Override
    public void cancelKeyTimers(final PointerTracker tracker) {
        cancelLongPressTimer(tracker);
        cancelKeyRepeatTimer(tracker);
    }

    @Override
    public void cancelPendingKeyTimers(final PointerTracker tracker) {
        // Same work as cancelKeyTimers; the typing-state and batch-update timers keep running.
        cancelKeyTimers(tracker);
    }

    @Override
    public void startUpdateBatchInputTimer(final PointerTracker tracker) {
        // At most one pending update per tracker; restarting pushes the next update back by a full
        // interval.
        mTimerHandler.removeMessages(MSG_UPDATE_BATCH_INPUT, tracker);
        mTimerHandler.sendMessageDelayed(mTimerHandler.obtainMessage(MSG_UPDATE_BATCH_INPUT, tracker),
                mBatchInputUpdateTime);
    }

    @Override
    public void cancelUpdateBatchInputTimer() {
        // Removes the pending updates of every tracker, which also ends the re-arming loop in
        // handleMessage.
        mTimerHandler.removeMessages(MSG_UPDATE_BATCH_INPUT);
    }
}
