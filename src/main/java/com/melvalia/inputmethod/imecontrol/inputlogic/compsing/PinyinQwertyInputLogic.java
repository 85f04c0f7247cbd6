package com.melvalia.inputmethod.imecontrol.inputlogic.compsing;

import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.melvalia.inputmethod.engine.PinyinEngine;
import com.melvalia.inputmethod.engine.PinyinEngineFactory;
import com.melvalia.inputmethod.event.InputEvent;
import com.melvalia.inputmethod.event.InputSession;
import com.melvalia.inputmethod.imecontrol.ImeEventListener;
import com.melvalia.inputmethod.imecontrol.SuggestedWords;
import com.melvalia.inputmethod.imecontrol.gesture.PointerTrack;
import com.melvalia.inputmethod.imecontrol.inputlogic.BaseInputLogic;
import com.melvalia.inputmethod.preferences.SettingsValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinyin input on a qwerty keyboard (zh_CN). Typed letters stay out of the editor: the engine
 * splits them into syllables, the composing popup shows them, and the strip shows the Chinese
 * choices. Choosing one fixes its syllables; once every syllable is fixed the characters are
 * committed and the strip shows the words that usually follow them.
 */
public class PinyinQwertyInputLogic extends BaseInputLogic {

    /**
     * IDLE: nothing typed. INPUT: letters are composing. PREDICT: text was just committed and the
     * strip shows what may follow it.
     */
    public enum ImeState {
        STATE_IDLE, STATE_INPUT, STATE_PREDICT
    }

    private PinyinEngine engine = PinyinEngine.EMPTY;
    private final StringBuilder letters = new StringBuilder();
    private ImeState state = ImeState.STATE_IDLE;
    private ComposingSpan composingSpan = ComposingSpan.EMPTY;
    /**
     * The number of choices the engine gave for the last change of the letters.
     */
    private int choiceCount;

    public PinyinQwertyInputLogic(ImeEventListener listener, InputMethodService inputMethodService) {
        super(listener, inputMethodService);
    }

    /**
     * The dictionary may be installed after a failed load, so the engine is asked for again on
     * every start.
     */
    @Override
    public void start() {
        super.start();
        engine = PinyinEngineFactory.getEngine();
    }

    public ImeState getImeState() {
        return state;
    }

    public ComposingSpan getComposingSpan() {
        return composingSpan;
    }

    @Override
    public void onStartInput(SettingsValues values) {
        inputConnection.onStartInput();
        resetToIdle();
        keyPressCount = 0;
        cancelUpdateMessages();
    }

    /**
     * Also runs for the lookups FunnyIME schedules after a selection change; choices on show are
     * kept then.
     */
    @Override
    public void onStartInputView(SettingsValues values, boolean restarting) {
        if (state == ImeState.STATE_IDLE) {
            listener.refreshSuggestions();
        }
    }

    @Override
    public void onPause() {
        cancelUpdateMessages();
    }

    /**
     * Composing letters are committed as their best conversion.
     */
    @Override
    public void onEndBatch() {
        if (state == ImeState.STATE_INPUT) {
            inputConnection.beginBatchEdit();
            inputConnection.commitText(getSentence(), 1);
            inputConnection.endBatchEdit();
        }
        resetToIdle();
    }

    @Override
    public void reloadState() {
        resetToIdle();
        cancelUpdateMessages();
    }

    @Override
    public void onSuggestionsReady(SuggestedWords suggestedWords) {
    }

    /**
     * The editor holds no composing text, so only the cached selection follows the editor.
     */
    @Override
    public boolean onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, SettingsValues values) {
        if (inputConnection.isBelatedExpectedUpdate(oldSelStart, newSelStart, oldSelEnd, newSelEnd)) {
            return false;
        }
        inputConnection.resetCachesUponCursorMove(newSelStart, newSelEnd, false);
        return true;
    }

    /**
     * Chinese has no capitals.
     */
    @Override
    public int getAutoCapsMode() {
        return 0;
    }

    /**
     * Lower-case letters, and an apostrophe between syllables, go to the engine. Any other
     * character commits the composing text first.
     */
    @Override
    protected void handleCharacterInput(InputEvent event, InputSession session, int multiTapIndex) {
        int codePoint = event.value;
        if ((codePoint >= 'a' && codePoint <= 'z') || (codePoint == '\'' && state == ImeState.STATE_INPUT)) {
            if (state != ImeState.STATE_INPUT) {
                resetToIdle();
                state = ImeState.STATE_INPUT;
            }
            letters.appendCodePoint(codePoint);
            String typed = letters.toString();
            choiceCount = engine.imSearch(typed.getBytes(), typed.length());
            updateComposing();
        } else {
            if (state == ImeState.STATE_INPUT) {
                inputConnection.commitText(getSentence(), 1);
            }
            commitCodePoint(session.settings, codePoint);
            finish(session);
        }
        session.raiseCount(1);
    }

    /**
     * While composing, space takes the first choice and enter commits the letters as typed; other
     * separators commit the first choice and then themselves.
     */
    @Override
    protected void handleSeparatorInput(InputEvent event, InputSession session) {
        int codePoint = event.value;
        session.raiseCount(1);
        if (state == ImeState.STATE_INPUT) {
            if (codePoint == ' ') {
                choose(0, session);
                return;
            }
            if (codePoint == '\n') {
                inputConnection.commitText(letters.toString(), 1);
                finish(session);
                return;
            }
            inputConnection.commitText(getSentence(), 1);
        }
        commitCodePoint(session.settings, codePoint);
        finish(session);
    }

    /**
     * While composing, a delete takes back the last letter; otherwise it deletes before the
     * cursor.
     */
    @Override
    protected void handleDelete(InputEvent event, InputSession session) {
        ++keyPressCount;
        session.raiseCount(1);
        if (state == ImeState.STATE_INPUT) {
            int last = letters.length() - 1;
            choiceCount = engine.imDelSearch(last, false, false);
            letters.deleteCharAt(last);
            if (letters.length() == 0) {
                finish(session);
            } else {
                updateComposing();
            }
            return;
        }

        if (inputConnection.hasSelection()) {
            int end = inputConnection.getExpectedSelectionEnd();
            int length = end - inputConnection.getExpectedSelectionStart();
            inputConnection.setSelection(end, end);
            inputConnection.deleteTextBeforeCursor(length);
        } else {
            int codePoint = inputConnection.getCodePointBeforeCursor();
            if (codePoint == -1) {
                sendKeyPress(KeyEvent.KEYCODE_DEL);
            } else {
                inputConnection.deleteTextBeforeCursor(Character.charCount(codePoint));
            }
        }
        finish(session);
    }

    /**
     * Text from a panel: the composing text is committed first.
     */
    @Override
    public InputSession onKeyDown(SettingsValues settingsValues, InputEvent event, int inputType) {
        InputSession session = new InputSession(settingsValues, SystemClock.uptimeMillis(), inputType);
        inputConnection.beginBatchEdit();
        if (state == ImeState.STATE_INPUT) {
            inputConnection.commitText(getSentence(), 1);
        }
        inputConnection.commitText(event.getText(), 1);
        inputConnection.endBatchEdit();
        finish(session);
        session.markGenerated();
        session.raiseCount(1);
        return session;
    }

    /**
     * A choice picked in the strip. While composing its index is the engine's choice id; after a
     * commit it is a following word and is committed as it is.
     */
    @Override
    public InputSession onBatchInput(SettingsValues settingsValues, SuggestedWords.SuggestedWord word, int inputType) {
        InputSession session = new InputSession(settingsValues, SystemClock.uptimeMillis(), inputType);
        session.markGenerated();
        inputConnection.beginBatchEdit();
        if (state == ImeState.STATE_INPUT) {
            choose(word.getIndex(), session);
        } else {
            inputConnection.commitText(word.getText(), 1);
            predict(word.getText(), session);
        }
        inputConnection.endBatchEdit();
        session.raiseCount(1);
        return session;
    }

    @Override
    public InputSession onBatchInputFinished(SettingsValues settingsValues, SuggestedWords.SuggestedWord word, int inputType) {
        return onBatchInput(settingsValues, word, inputType);
    }

    @Override
    public InputSession onSpecialInput(SettingsValues settingsValues, int type) {
        InputSession session = super.onSpecialInput(settingsValues, type);
        resetToIdle();
        return session;
    }

    // Pinyin is typed key by key; gestures do nothing here.
    @Override
    public void onTrackStart(PointerTrack pointerTrack) {
    }

    @Override
    public void onTrackMove(PointerTrack pointerTrack) {
    }

    @Override
    public void onTrackCancel(int pointerId) {
    }

    @Override
    public void onTrackEnd(PointerTrack pointerTrack) {
    }

    /**
     * Fixes choice id. When no syllable is left open, the characters are committed.
     */
    private void choose(int id, InputSession session) {
        choiceCount = engine.imChoose(id);
        int[] split = engine.imGetSplStart();
        int count = split == null || split.length == 0 ? 0 : split[0];
        if (engine.imGetFixedLen() >= count) {
            String text = getSentence();
            inputConnection.commitText(text, 1);
            predict(text, session);
        } else {
            updateComposing();
        }
    }

    /**
     * Shows the words that follow text, or ends the session when there are none.
     */
    private void predict(String text, InputSession session) {
        if (state == ImeState.STATE_INPUT) {
            listener.onComposingChanged(ComposingSpan.EMPTY, ImeState.STATE_IDLE, false);
        }
        resetToIdle();
        int count = engine.imGetPredictsNum(text);
        List<String> items = count > 0 ? engine.imGetPredictList(0, count) : null;
        if (items == null || items.isEmpty()) {
            session.markFinished();
            return;
        }
        state = ImeState.STATE_PREDICT;
        showWords(items);
    }

    private void updateComposing() {
        composingSpan = ComposingSpan.fromEngine(engine, letters.toString());
        listener.onComposingChanged(composingSpan, state, true);

        List<String> choices = choiceCount > 0
                ? engine.imGetChoiceList(0, choiceCount, engine.imGetFixedLen()) : null;
        showWords(choices == null ? new ArrayList<String>() : choices);
    }

    /**
     * Each word keeps its position as its index, so a pick maps back to the engine's choice id.
     * A word equal to the first one is left out.
     */
    private void showWords(List<String> items) {
        List<SuggestedWords.SuggestedWord> words = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            if (TextUtils.isEmpty(item) || (i > 0 && item.equals(items.get(0)))) {
                continue;
            }
            words.add(new SuggestedWords.SuggestedWord(item, "", i, 0));
        }
        listener.setSuggestions(new SuggestedWords(words, null, false, 0));
    }

    /**
     * The engine's whole conversion (the fixed characters and the best choice for the rest), then
     * any letters it could not split.
     */
    private String getSentence() {
        String sentence = engine.imGetChoice(0);
        ComposingSpan span = ComposingSpan.fromEngine(engine, letters.toString());
        return (sentence == null ? "" : sentence) + span.getUnsplitText();
    }

    private void finish(InputSession session) {
        boolean wasComposing = state == ImeState.STATE_INPUT;
        resetToIdle();
        if (wasComposing) {
            listener.onComposingChanged(ComposingSpan.EMPTY, ImeState.STATE_IDLE, false);
            showWords(new ArrayList<String>());
        }
        session.markFinished();
    }

    private void resetToIdle() {
        letters.setLength(0);
        engine.imResetSearch();
        choiceCount = 0;
        composingSpan = ComposingSpan.EMPTY;
        state = ImeState.STATE_IDLE;
    }
}
