/*
 * Holds one round of candidate words together with auto-correct details and the input style. A
 * SuggestedWord comes either from engine output (text, source, index, type and flags) or from an
 * editor CompletionInfo. The list can be read from an offset set with setOffset, as plain strings,
 * or by index. getWordStrings refills a single static list shared by every instance, so each call
 * replaces the contents of any list returned earlier.
 */
package com.melvalia.inputmethod.imecontrol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.inputmethod.CompletionInfo;

import com.melvalia.inputmethod.engine.IMECoreInterface;
import com.melvalia.inputmethod.util.CodePointUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of suggested words.
 */
public class SuggestedWords {
	// HELPERS
	public interface SuggestionsReadyListener {
		void onSuggestionsReady(SuggestedWords suggestions);
	}

	public interface MoreSuggestionsListener {
		void onGetMoreSuggestedWords(@Nullable List<SuggestedWords.SuggestedWord> words);
	}

	/**
	 * Immutable apart from construction; text may differ from the string passed in when the
	 * auto-correct flag is set.
	 */
	public static class SuggestedWord {

		public final String source;

		public final CompletionInfo completionInfo;

		public final int type;

		/**
		 * Counted from the stored text after any conversion, so it matches getText.
		 */
		public final int codePointCount;

		private final int index;

		public final boolean isAutoCorrect;

		public final boolean isHighConfidence;

		public final int flags;

		private String text;

		public SuggestedWord(String text, String source, int index, int type) {
			this(text, source, index, type, 0);
		}

		public SuggestedWord(String text, String source, int index, int type, int flags) {
			this.source = source;
			this.completionInfo = null;
			this.type = type;
			this.index = index;
			this.flags = flags;
			// Both booleans are read from bits of flags through IMECoreInterface; a flags value of
			// 0 leaves both false.
			this.isAutoCorrect = IMECoreInterface.hasBit2Flag(flags);
			this.isHighConfidence = IMECoreInterface.hasBit4Flag(flags);

			this.text = text;
			// Auto-correct text goes through CodePointUtils.codePointsToString, and the original
			// string is kept when that conversion yields nothing.
			if (this.isAutoCorrect) {
				String converted = CodePointUtils.codePointsToString(text);
				this.text = !TextUtils.isEmpty(converted) ? converted : text;
			}
			this.codePointCount = com.android.inputmethod.latin.common.StringUtils.codePointCount(this.text);
		}

		/**
		 * Editor completions always get type 6 and index -1, with no source and no flags.
		 */
		public SuggestedWord(CompletionInfo info) {
			this.text = info.getText().toString();
			this.source = "";
			this.completionInfo = info;
			this.type = 6;
			this.codePointCount = com.android.inputmethod.latin.common.StringUtils.codePointCount(this.text);
			this.index = -1;
			this.isAutoCorrect = false;
			this.isHighConfidence = false;
			this.flags = 0;
		}

		public int getIndex() {
			return this.index;
		}

		public String getText() {
			return this.text;
		}

		@Override
		public String toString() {
			return this.text;
		}
	}

	@NonNull
	public static final ArrayList<SuggestedWord> EMPTY_LIST = new ArrayList<>(0);
	/**
	 * Shared empty result: no words, no auto-correct word, no auto-correction and input style 0.
	 */
	@NonNull
	private static final SuggestedWords EMPTY = new SuggestedWords(EMPTY_LIST, null, false, 0);
	@NonNull
	protected final List<SuggestedWord> words;

	public final int inputStyle;

	private final int suggestionType;

	@Nullable
	public final SuggestedWord autoCorrectWord;

	public final boolean willAutoCorrect;

	/**
	 * Static, so all SuggestedWords instances share this one list.
	 */
	private final static List<String> wordStrings = new ArrayList<>();

	/**
	 * First word returned by getWordsFromOffset; negative values count as 0.
	 */
	private int offset = 0;

	public SuggestedWords(@NonNull List<SuggestedWord> words, @Nullable SuggestedWord autoCorrectWord, boolean willAutoCorrect, int inputStyle) {
		this(words, autoCorrectWord, 0, willAutoCorrect, inputStyle);
	}

	public SuggestedWords(@NonNull List<SuggestedWord> words, @Nullable SuggestedWord autoCorrectWord, int suggestionType, boolean willAutoCorrect, int inputStyle) {
		this.words = words;
		this.inputStyle = inputStyle;
		this.autoCorrectWord = autoCorrectWord;
		this.willAutoCorrect = willAutoCorrect;
		// An explicit non-zero type wins; otherwise the type is 1 when auto-correcting and 0 when
		// not. For example, (0, true) gives 1 and (3, false) gives 3.
		this.suggestionType = suggestionType != 0 ? suggestionType : willAutoCorrect ? 1 : 0;
	}

	public int getSuggestionType() {
		return suggestionType;
	}

	public boolean isEmpty() {
		return this.words.isEmpty();
	}

	public int size() {
		return this.words.size();
	}

	@NonNull
	public static SuggestedWords getEmpty() {
		return EMPTY;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public SuggestedWord getAutoCorrectWord(){
		return autoCorrectWord;
	}

	/**
	 * Clears and refills the shared static list, so a list returned by an earlier call, even one
	 * from another instance, changes too.
	 */
	public List<String> getWordStrings(){
		wordStrings.clear();

		for(int i = 0; i < words.size(); i++) {
			wordStrings.add(getWordText(i));
		}

		return wordStrings;
	}

	/**
	 * Returns a view backed by words; an offset larger than the word count makes subList throw
	 * IndexOutOfBoundsException.
	 */
	public List<SuggestedWord> getWordsFromOffset(){
		int start = offset >= 0 ? offset : 0;

		return subList(start, words.size());
	}

	public List<SuggestedWord> subList(int start, int end){
		return this.words.subList(start, end);
	}

	@Override
	public String toString(){
		return "SuggestedWords: mWillAutoCorrect=" + willAutoCorrect + " mInputStyle=" + inputStyle
				 + " words=" + Arrays.toString(words.toArray());
	}

	/**
	 * Skips null entries and entries without text; the array itself must not be null, or the loop
	 * throws.
	 */
	public static ArrayList<SuggestedWord> fromCompletionInfos(CompletionInfo[] infos) {
		ArrayList<SuggestedWord> results = new ArrayList<>();
		for (CompletionInfo info : infos) {
			if (info == null || info.getText() == null) {
				continue;
			}
			results.add(new SuggestedWord(info));
		}
		return results;
	}

	public String getWordText(int i) {
		return words.get(i).getText();
	}

	public SuggestedWord getSuggestedWordAt(int position) {
		return words.get(position);
	}
}
