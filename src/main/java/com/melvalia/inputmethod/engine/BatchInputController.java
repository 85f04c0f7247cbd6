/*
 * Routes gesture (batch) input and suggestion requests from the keyboard to the singleton
 * IMECoreInterface, and wraps the core's results in SuggestedWords for a listener. A gesture
 * begins with batchStart, which records its pointer id in activePointerId. batchMove, batchEnd and
 * batchCancel reach the core only when their pointer id matches that recorded id; otherwise they
 * return -1 or do nothing. getBatchSuggestions picks batchEnd or batchMove by inputStyle, recycles
 * the track, and turns the candidate list the core filled into suggestions. The remaining methods
 * pass confirmation, text post-processing and readiness queries straight to the core.
 */
package com.melvalia.inputmethod.engine;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvalia.inputmethod.imecontrol.ComposingTextTracker;
import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.imecontrol.SuggestedWords;
import com.melvalia.inputmethod.imecontrol.gesture.PointerTrack;
import com.melvalia.inputmethod.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BatchInputController {
    public static final String TAG = "d";
    private final long startUptime = SystemClock.uptimeMillis();
    @NonNull
    private final IMECoreInterface core;
    private static BatchInputController INSTANCE;

    /**
     * Lazily creates the single controller with double-checked locking. The outer check skips the
     * lock once the instance exists, and the inner check stops two threads that both saw null from
     * each building a controller.
     */
    public static BatchInputController getInstance() {
        if (INSTANCE == null) {
            synchronized (BatchInputController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BatchInputController();
                }
            }
        }
        return INSTANCE;
    }

    private BatchInputController() {
        // The core is bound once here, and every method of this class delegates to it.
        core = IMECoreInterface.getInstance();
    }

    /**
     * @param listener  The listener for a callback when suggestions are ready
     */
    public void getSuggestions(InputController controller,
                               ComposingTextTracker tracker,
                               int inputStyle,
                               SuggestedWords.SuggestionsReadyListener listener) {
        SuggestedWords.SuggestedWord typedWord = null;
        // The listener is called synchronously on the caller's thread, so the suggestions are
        // delivered before this method returns.
        ArrayList<SuggestedWords.SuggestedWord> words = core.getCandidates(controller, tracker, inputStyle);
        listener.onSuggestionsReady(new SuggestedWords(words, typedWord, 0, false, inputStyle));
    }

    /**
     * @param currentGestureDetector 当前手势的触屏轨迹
     * @param listener 处理结果交给监听器处理
     */
    public void getBatchSuggestions(InputController controller,
                                    ComposingTextTracker tracker,
                                    int inputStyle,
                                    PointerTrack currentGestureDetector,
                                    SuggestedWords.SuggestionsReadyListener listener) {
        // The core fills this list through batchEnd or batchMove. If the track is null or its
        // pointer id does not match, the list stays empty, and the listener gets no suggestions
        // and a null typed word.
        ArrayList<String> cands = new ArrayList<>();
        if (inputStyle == 7) { // 7 表示手势结束
            batchEnd(currentGestureDetector, cands);
        } else {
            batchMove(currentGestureDetector, cands);
        }
        // The track is recycled here, after batchMove or batchEnd has read its arrays, because
        // neither of those methods recycles it; batchStart does recycle its own track.
        if (currentGestureDetector != null) {
            currentGestureDetector.recycle();
        }

        LogUtils.d(TAG, "getSuggestedWordsForBatchInput:cands-" + cands);
        ArrayList<SuggestedWords.SuggestedWord> suggestions = new ArrayList<>();
        for (int i = 0; i < cands.size(); i++) {
            String cand = cands.get(i);
            // Empty candidates are skipped, but the loop index still comes from cands, so the
            // index and the core's flag stay aligned with the core's candidate position. For
            // example, cands ["", "hi"] yields one suggestion, "hi", with index 1 and
            // getCandidateFlagAt(1).
            if (!TextUtils.isEmpty(cand)) {
                suggestions.add(new SuggestedWords.SuggestedWord(cand,
                        "", i,
                        0,
                        core.getCandidateFlagAt(i)));
            }
        }
        // The first non-empty candidate doubles as the typed word; it is null when nothing
        // survived the filter.
        SuggestedWords.SuggestedWord typedWord = suggestions.isEmpty() ? null : suggestions.get(0);
        listener.onSuggestionsReady(new SuggestedWords(suggestions, typedWord, false, inputStyle));
    }

    /**
     * 把选中的词交给 core 确认。
     */
    public void finishSession(String commitText) {
        core.confirmWord(commitText);
    }
    public CharSequence getCandidateText(String languageType, InputController controller, ComposingTextTracker composingTracker, String composingText, boolean isDelete) {
        return core.postProcessText(languageType, controller, composingTracker, composingText, isDelete);
    }

    public boolean isReady() {
        return core.isBreakBySpace();
    }

    public void getCorrectionsFor(InputController controller, ComposingTextTracker tracker, int inputStyle, int maxIdx, String currentMainWord, SuggestedWords.SuggestionsReadyListener listener) {
        // The core's contact list is paired with currentMainWord, which is wrapped as the typed
        // word; the listener is called before this method returns.
        ArrayList<SuggestedWords.SuggestedWord> words = core.getContactSuggestions(maxIdx);
        listener.onSuggestionsReady(new SuggestedWords(words, new SuggestedWords.SuggestedWord(currentMainWord, "", -1, 10), 0, false, inputStyle));
    }

    /**
     * Volatile so that the id written by batchStart is seen by threads calling batchMove, batchEnd
     * or batchCancel. It holds -1 until the first batchStart, and no method in this class resets
     * it, neither batchEnd nor batchCancel.
     */
    private volatile int activePointerId = NOT_A_POINTER_ID;
    private static final int NOT_A_POINTER_ID = -1;

    /**
     * 开始一个连续输入的单词
     *
     * @param v         触屏事件
     * @param context   输入框上下文
     * @param cursorPos 光标位置
     * @param isStart   为 true 时传给 core 的选项标志为 8
     */
    public void batchStart(PointerTrack v, String context, int cursorPos, boolean isStart) {
        // A null track is ignored: the core is not called and the previous active pointer id is
        // kept.
        if (v == null) return;
        // A null context is sent to the core and the log as an empty string.
        if (context == null) context = "";

        int pointerId = v.getPointerId();
        activePointerId = pointerId;
        int optionFlag = 0;
        if (isStart) {
            optionFlag |= 8;
        }
        // 获取触屏位置信息
        float[] x = v.getXs();
        float[] y = v.getYs();
        int[] t = v.getTimes();
        // The track is recycled once its arrays have been taken, so callers must not reuse v after
        // this call.
        v.recycle();
        LogUtils.d(TAG, "---------------------------batchStart--------------------------------");
        LogUtils.d(TAG, "batchStart:context-" + context + ", cursorPos-" + cursorPos + ", ");
        LogUtils.d(TAG, "batchStart:pointerId-" + pointerId);
        LogUtils.d(TAG, "batchStart:x-" + Arrays.toString(x));
        LogUtils.d(TAG, "batchStart:y-" + Arrays.toString(y));
        LogUtils.d(TAG, "batchStart:t-" + Arrays.toString(t));
        core.onTouchStart(pointerId, x, y, t,
                context, cursorPos, 0, optionFlag);
    }

    /**
     * 处理连续输入移动
     *
     * @param v     触屏事件
     * @param cands 由 core 填入候选词
     * @return core 的返回值，指针不匹配时为 -1
     */
    public int batchMove(PointerTrack v, @NonNull List<String> cands) {
        if (v == null) return -1;

        int pointerId = v.getPointerId();
        // Only the pointer that started the gesture is forwarded. For example, after batchStart
        // with id 2, a move from id 3 returns -1 and leaves cands untouched.
        if (activePointerId != pointerId) {
            return -1;
        }

        float[] x = v.getXs();
        float[] y = v.getYs();
        int[] t = v.getTimes();

        LogUtils.d(TAG, "---------------------------batchMove--------------------------------");
        LogUtils.d(TAG, "batchMove:pointerId-" + pointerId);
        LogUtils.d(TAG, "batchMove:x-" + Arrays.toString(x));
        LogUtils.d(TAG, "batchMove:y-" + Arrays.toString(y));
        LogUtils.d(TAG, "batchMove:t-" + Arrays.toString(t));

        // The core's return value is passed through unchanged, and cands holds whatever the core
        // added.
        return core.onTouchMove(pointerId, x, y, t, cands);

    }

    /**
     * 结束本次连续输入
     *
     * @param v     触屏事件
     * @param cands 由 core 填入候选词
     * @return core 的返回值，指针不匹配时为 -1
     */
    public int batchEnd(PointerTrack v, @NonNull List<String> cands) {
        if (v == null) return -1;

        int pointerId = v.getPointerId();
        // Same pointer check as batchMove: an end event from any other pointer returns -1 without
        // calling the core.
        if (activePointerId != pointerId) {
            return -1;
        }

        float[] x = v.getXs();
        float[] y = v.getYs();
        int[] t = v.getTimes();

        LogUtils.d(TAG, "---------------------------batchEnd--------------------------------");
        LogUtils.d(TAG, "batchEnd:pointerId-" + pointerId);
        LogUtils.d(TAG, "batchEnd:x-" + Arrays.toString(x));
        LogUtils.d(TAG, "batchEnd:y-" + Arrays.toString(y));
        LogUtils.d(TAG, "batchEnd:t-" + Arrays.toString(t));

        return core.onTouchEnd(pointerId, x, y, t, cands);
    }

    /**
     * 取消连续输入
     *
     * @param pointerId 指针事件id
     */
    public void batchCancel(int pointerId) {
        // A cancel for any pointer other than the active one is ignored, and activePointerId is
        // left unchanged afterwards.
        if (activePointerId != pointerId) {
            return;
        }

        core.resetOptionFlags(pointerId);
    }
}
