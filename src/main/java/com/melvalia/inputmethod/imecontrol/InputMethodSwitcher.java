/*
 * Singleton that registers this input method's extra subtypes from the active-language preference
 * and switches between subtypes and between enabled input methods. Setup, run through init or
 * lazily by ensureSubtype, builds the compat helper and the subtype cache once, pushes the
 * subtypes to the system and resets the cache. The current language lives in
 * KeyboardProperties.CurLanguage; getMultiLingualSubtype caches a MultiLingualSubtype built from
 * it, and chooseSubtype clears that cache when it changes the language. switchNext and
 * switchPrevious first step through this input method's subtypes and, when that cannot move, fall
 * back to the neighbouring enabled input method, skipping those whose subtypes are all auxiliary.
 */
package com.melvalia.inputmethod.imecontrol;

import android.content.Context;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.melvalia.inputmethod.imecontrol.utils.SubtypeUtils;
import com.melvalia.inputmethod.preferences.DefaultPreferences;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Input method helper is used to ease switch input method or subtypes.
 */
public class InputMethodSwitcher {

	private static final String TAG = "h";

	private com.melvalia.inputmethod.compat.InputMethodSwitcher helper;
	private InputMethodSubtypeCache registry;

	/**
	 * Set only after setup finishes without a RuntimeException, so a failed setup is retried by
	 * the next init or ensureSubtype.
	 */
	private volatile boolean initialized = false;

	private static InputMethodSwitcher instance;

	/**
	 * Built lazily from CurLanguage; chooseSubtype nulls it when it changes that language, and
	 * setSubtype does not touch it.
	 */
	private MultiLingualSubtype subtypeCache;

	private InputMethodSwitcher() {
	}

	public static InputMethodSwitcher getInstance() {
		if (instance == null) {
			synchronized (InputMethodSwitcher.class) {
				if (instance == null) {
					instance = new InputMethodSwitcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Init
	 *
	 * @param context Context
	 */
	public static void init(Context context) {
		InputMethodSwitcher helper = InputMethodSwitcher.getInstance();
		helper.initialize(context);
	}

	/**
	 * Drops the singleton, so the next getInstance returns a fresh, uninitialised object.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Is the InputMethodHelper initialized.
	 *
	 * @return initialized
	 */
	private boolean isInitialized() {
		return initialized;
	}

	private void initialize(Context context) {
		if (isInitialized()) {
			return;
		}

		// The helper and cache are created only once, even when an earlier setup failed and is
		// retried.
		if (helper == null) {
			helper = new com.melvalia.inputmethod.compat.InputMethodSwitcher(context);
			registry = new InputMethodSubtypeCache(helper.inputMethodManager, context.getPackageName());
		}

		try {
			setupSubtypes();
			refresh();
			initialized = true;
		} catch (RuntimeException e) {
			e.printStackTrace();

			initialized = false;
		}
	}

	/**
	 * Copies the active-language list into DefaultPreferences, then registers the subtypes built
	 * from the same list for this input method's id.
	 */
	private void setupSubtypes() {
		//刷新一下Subtype
		DefaultPreferences preferences = MyPreferencesManager.getDefaultPreferences();
		preferences.setActiveLans(DefaultProperties.pref_activelanguage.getListValue());

		InputMethodSubtype[] subtypes = getAdditionalSubtypes();
		helper.inputMethodManager.setAdditionalInputMethodSubtypes(getCurrentInputMethodId(), subtypes);

		if (LogUtils.DEBUG) {
			for (InputMethodSubtype subtype : getSubtypes()) {
				LogUtils.d(TAG, "inInputMethodInfo subtype:" + subtype.getLocale());
			}
		}
	}

	/**
	 * Refresh the cached input subtype list.
	 */
	public void refresh() {
		this.registry.reset();
	}

	public void selectSubtype(@NonNull InputMethodSubtype subtype) {
		chooseSubtype(subtype);
	}

	/**
	 * Uses the requested subtype when it is in this input method's list. Otherwise it falls back
	 * to the first listed subtype, or, when the list is empty, to one created from CurLanguage. A
	 * null request is never found, since equals(null) is false, so it takes the fallback.
	 */
	private void chooseSubtype(@Nullable InputMethodSubtype subtype) {
		InputMethodSubtype finalIMS;
		List<InputMethodSubtype> subtypes = getSubtypes();
		int requestIndex = indexOfSubtype(subtype, subtypes);
		if (requestIndex != -1) {
			finalIMS = subtype;
		} else {
			if (subtypes.size() == 0) {
				finalIMS = createSubtype(KeyboardProperties.CurLanguage.getValue());
			} else {
				finalIMS = subtypes.get(0);
			}
		}

		// The log lines throw when subtype is null; the exception is swallowed so that the
		// language update below still runs.
		try {
			LogUtils.d(TAG, "subtype:" + subtype.getLocale());
			LogUtils.d(TAG, "finalIMS:" + finalIMS.getLocale());
		} catch (NullPointerException e) {

		}

		String curLanguage = KeyboardProperties.CurLanguage.getValue();
		String imsLocale = finalIMS.getLocale();
		// CurLanguage is written, and the cached subtype dropped, only when the locale actually
		// differs, so choosing the current language changes nothing.
		if (!TextUtils.equals(curLanguage, imsLocale)) {
			// 当 Locale 不同的时候才变化
			KeyboardProperties.CurLanguage.setValueAndApply(imsLocale);
			subtypeCache = null;
		}
	}

	/**
	 * Makes the system's current subtype match CurLanguage. The subtype is set when the system
	 * reports none, or when its locale string differs from the one CurLanguage gives.
	 */
	public void ensureSubtype(Context context, IBinder token) {
		if (!isInitialized()) {
			// init helper
			initialize(context);
		}

		InputMethodSubtype requestSubtype = getMultiLingualSubtype().getSubtype();

		InputMethodSubtype currentSubtype = this.helper.inputMethodManager.getCurrentInputMethodSubtype();
		if (null == currentSubtype || !TextUtils.equals(requestSubtype.getLocale(), currentSubtype.getLocale())) {
			setSubtype(token, requestSubtype);
		}
	}


	@NonNull
	public Locale getLocale2() {
		return getMultiLingualSubtype().getLocale();
	}

	public InputMethodSubtype[] getAdditionalSubtypes() {
		List<String> subtypesNamesInList = DefaultProperties.pref_activelanguage.getListValue();
		InputMethodSubtype[] subtypes = SubtypeUtils.toSubtypes(subtypesNamesInList);
		return subtypes;
	}

	/**
	 * Returns false when the current language already has this locale or no listed subtype has it;
	 * otherwise it sets the first listed subtype with that locale.
	 */
	public boolean switchToLocale(IBinder token, String locale) {
		InputMethodSubtype inputMethodSubtype = getMultiLingualSubtype().getSubtype();
		if (inputMethodSubtype.getLocale().equals(locale)) {
			return false;
		}
		List<InputMethodSubtype> subtypes = getSubtypes();
		InputMethodSubtype targetSubtype = null;
		for (InputMethodSubtype subtype : subtypes) {
			if (subtype.getLocale().equals(locale)) {
				targetSubtype = subtype;
				break;
			}
		}
		if (targetSubtype == null) {
			return false;
		}

		setSubtype(token, targetSubtype);
		return true;
	}

	public boolean switchPrevious(IBinder token, boolean onlyCurrentIme) {
		if (switchPreviousSubtype(token, onlyCurrentIme)) {
			return true;
		}

		// Subtype exhausted
		return switchPreviousInputMethod(token);
	}

	/**
	 * Unlike the next direction, moving back from the first subtype wraps to the last one instead
	 * of giving up.
	 */
	private boolean switchPreviousSubtype(IBinder token, boolean onlyCurrentIme) {
		InputMethodSubtype currentSubtype = getMultiLingualSubtype().getSubtype();

		List<InputMethodSubtype> usingSubtypes = getSubtypes();
		int index = indexOfSubtype(currentSubtype, usingSubtypes);
		if (index == -1) {
			return false;
		}

		// The index steps back with wrap-around: with 3 subtypes, 0 gives 2 and 2 gives 1; the
		// modulo does not change the result.
		int previousIndex = (index == 0 ? usingSubtypes.size() - 1 : index - 1) % usingSubtypes.size();
		// Only a single-subtype list gives previousIndex == index. That case falls back to
		// switching input method, unless onlyCurrentIme is set, in which case the same subtype is
		// set again.
		if (previousIndex == index && !onlyCurrentIme) {
			// cannot switch
			return false;
		}
		InputMethodSubtype previousSubtype = usingSubtypes.get(previousIndex);

		setSubtype(token, previousSubtype);
		return true;
	}

	/**
	 * If no other enabled input method qualifies, findPreviousInputMethod returns the current one
	 * and it is set again. An input method without listed subtypes is set by id alone; otherwise
	 * its first subtype is used.
	 */
	private boolean switchPreviousInputMethod(IBinder token) {
		InputMethodManager im = helper.inputMethodManager;

		List<InputMethodInfo> infos = im.getEnabledInputMethodList();
		InputMethodInfo currentIme = getCurrentInputMethod();
		int index = indexOfInputMethod(currentIme, infos);
		if (index == -1) {
			return false;
		}

		InputMethodInfo previousIme = findPreviousInputMethod(index, infos);
		List<InputMethodSubtype> previousIMESubtypes = getSubtypesOf(previousIme);
		if (previousIMESubtypes.isEmpty()) {
			im.setInputMethod(token, previousIme.getId());
			return true;
		}

		InputMethodSubtype previousIMESubtype = previousIMESubtypes.get(0);
		im.setInputMethodAndSubtype(token, previousIme.getId(), previousIMESubtype);
		return true;
	}

	public boolean switchNext(IBinder token, boolean onlyCurrentIme) {
		if (switchNextSubtype(token, onlyCurrentIme)) {
			return true;
		}

		// Subtype exhausted
		return switchNextInputMethod(token);
	}

	private boolean switchNextSubtype(IBinder token, boolean onlyCurrentIme) {
		MultiLingualSubtype ims = getMultiLingualSubtype();
		InputMethodSubtype currentSubtype = ims.getSubtype();

		List<InputMethodSubtype> usingSubtypes = getSubtypes();

		int index = indexOfSubtype(currentSubtype, usingSubtypes);
		if (index == -1) {
			return false;
		}

		// Moving forward does not wrap: with 3 subtypes and index 2, nextIndex is 0, which is not
		// greater than 2. This counts as exhausted and switchNext moves on to the next input
		// method, unless onlyCurrentIme forces the wrap.
		int nextIndex = (index + 1) % usingSubtypes.size();
		if (nextIndex > index || onlyCurrentIme) {
			InputMethodSubtype nextSubtype = usingSubtypes.get(nextIndex);
			setSubtype(token, nextSubtype);
			return true;
		}

		// Exhausted
		return false;
	}

	private boolean switchNextInputMethod(IBinder token) {
		InputMethodManager im = helper.inputMethodManager;

		List<InputMethodInfo> infos = im.getEnabledInputMethodList();
		InputMethodInfo currentIme = getCurrentInputMethod();
		int index = indexOfInputMethod(currentIme, infos);
		if (index == -1) {
			return false;
		}

		InputMethodInfo nextIme = findNextInputMethod(index, infos);
		List<InputMethodSubtype> nextIMESubtypes = getSubtypesOf(nextIme);
		if (nextIMESubtypes.isEmpty()) {
			im.setInputMethod(token, nextIme.getId());
			return true;
		}

		InputMethodSubtype nextIMESubtype = nextIMESubtypes.get(0);
		im.setInputMethodAndSubtype(token, nextIme.getId(), nextIMESubtype);
		return true;
	}

	public InputMethodInfo getCurrentInputMethod() {
		return registry.getInputMethodInfo();
	}

	public String getCurrentInputMethodId() {
		return getCurrentInputMethod().getId();
	}

	private static int indexOfSubtype(InputMethodSubtype subtype, List<InputMethodSubtype> subtypes) {
		for (int i = 0, size = subtypes.size(); i < size; ++i) {
			InputMethodSubtype p = subtypes.get(i);
			if (p.equals(subtype)) {
				return i;
			}
		}
		return -1;
	}

	private static int indexOfInputMethod(InputMethodInfo info, List<InputMethodInfo> infos) {
		for (int i = 0, size = infos.size(); i < size; ++i) {
			InputMethodInfo p = infos.get(i);
			if (p.equals(info)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets the subtype only in the system; CurLanguage and the cached MultiLingualSubtype are not
	 * updated here.
	 */
	public void setSubtype(IBinder token, InputMethodSubtype subtype) {
		setSubtypeForInputMethod(token, getCurrentInputMethodId(), subtype);
	}

	public void setSubtypeForInputMethod(IBinder token, String methodId, InputMethodSubtype subtype) {
		helper.inputMethodManager.setInputMethodAndSubtype(token, methodId, subtype);
	}

	/**
	 * Does nothing before setup succeeds. Afterwards the cache is reset so that later lookups see
	 * the newly registered subtypes.
	 */
	public void setAdditionalSubtypes(InputMethodSubtype[] subtypes) {
		if (!isInitialized()) {
			return;
		}

		helper.inputMethodManager.setAdditionalInputMethodSubtypes(getCurrentInputMethodId(), subtypes);

		refresh();
	}

	private List<InputMethodSubtype> getSubtypes() {
		InputMethodInfo im = getCurrentInputMethod();
		return getSubtypesOf(im);
	}

	/**
	 * Subtype lists come from the registry cache, so they reflect the state as of the last
	 * refresh.
	 */
	private List<InputMethodSubtype> getSubtypesOf(InputMethodInfo im) {
		return registry.getSubtypes(im);
	}

	public MultiLingualSubtype getMultiLingualSubtype() {
		if (subtypeCache != null) {
			return subtypeCache;
		}
		subtypeCache = MultiLingualSubtype.fromCurrentLanguage();
		return subtypeCache;
	}

	/**
	 * Wraps one language id in a list and returns element 0 of the array that
	 * SubtypeUtils.toSubtypes builds from it.
	 */
	public static InputMethodSubtype createSubtype(String language) {
		List<String> subtypeIds = new ArrayList<>(1);
		subtypeIds.add(language);
		return SubtypeUtils.toSubtypes(subtypeIds)[0];
	}

	public boolean hasMultipleSubtypes() {
		List<InputMethodSubtype> subtypes = getSubtypes();
		return subtypes.size() > 1;
	}

	/**
	 * Walks backwards with wrap-around and never revisits index inside the loop; with 4 entries
	 * and index 0, it tries 3, 2 and 1 in that order.
	 */
	private static InputMethodInfo findPreviousInputMethod(int index, List<InputMethodInfo> imes) {
		int size = imes.size();
		for (int i = 1; i < size; ++i) {
			int previousIndex = (index - i + size) % size;
			InputMethodInfo inputMethodInfo = imes.get(previousIndex);
			if (isAuxiliaryOnly(inputMethodInfo)) {
				continue;
			}
			return inputMethodInfo;
		}

		// Return the current one
		return imes.get(index);
	}

	private static InputMethodInfo findNextInputMethod(int index, List<InputMethodInfo> imes) {
		int size = imes.size();
		for (int i = 1; i < size; ++i) {
			int nextIndex = (index + i) % size;
			InputMethodInfo inputMethodInfo = imes.get(nextIndex);
			if (isAuxiliaryOnly(inputMethodInfo)) {
				continue;
			}
			return inputMethodInfo;
		}

		// Return the current one
		return imes.get(index);
	}

	/**
	 * True only when there is at least one subtype and every subtype is auxiliary, so an input
	 * method with no subtypes is still a valid switch target.
	 */
	private static boolean isAuxiliaryOnly(InputMethodInfo inputMethodInfo) {
		int subtypeCount = inputMethodInfo.getSubtypeCount();
		if (subtypeCount == 0) {
			return false;
		}

		for (int i = 0; i < subtypeCount; ++i) {
			InputMethodSubtype subtype = inputMethodInfo.getSubtypeAt(i);
			if (!subtype.isAuxiliary()) {
				return false;
			}
		}

		return true;
	}
}
