/*
 * Immutable pairing of an InputMethodSubtype with the Locale parsed from that subtype's locale
 * string, so callers can read both without parsing again. fromCurrentLanguage builds it from
 * KeyboardProperties.CurLanguage through InputMethodSwitcher.createSubtype; equality and hashing
 * combine both fields.
 */
package com.melvalia.inputmethod.imecontrol;

import android.support.annotation.NonNull;
import android.view.inputmethod.InputMethodSubtype;

import com.melvalia.inputmethod.preferences.KeyboardProperties;

import java.util.Locale;

/**
 * 存储一个输入法Subtype与Locale基本信息.
 */
public class MultiLingualSubtype {

	// Static constants
	@SuppressWarnings("unused")
	private static final String TAG = "i";

	@NonNull
	private final InputMethodSubtype subtype;

	@NonNull
	private final Locale locale;

	/**
	 * Reads CurLanguage on each call; InputMethodSwitcher caches the result until it changes that
	 * language.
	 */
	public static MultiLingualSubtype fromCurrentLanguage() {
		String language = KeyboardProperties.CurLanguage.getValue();
		return fromSubtype(InputMethodSwitcher.createSubtype(language));
	}

	/**
	 * A null subtype gives null rather than an exception.
	 */
	public static MultiLingualSubtype fromSubtype(InputMethodSubtype subtype) {
		if (subtype == null) {
			return null;
		}

		return new MultiLingualSubtype(subtype);
	}

	public MultiLingualSubtype(@NonNull InputMethodSubtype subtype) {
		this.subtype = subtype;
		// The locale is parsed once here, so getLocale always matches the subtype's locale string.
		this.locale = com.android.inputmethod.latin.common.LocaleUtils.constructLocaleFromString(this.subtype.getLocale());
	}

	public String getExtraValue(@NonNull String key) {
		return this.subtype.getExtraValueOf(key);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MultiLingualSubtype)) {
			return false;
		}

		MultiLingualSubtype other = (MultiLingualSubtype) o;

		// Both the subtype and the parsed locale must be equal, consistent with hashCode summing
		// their hashes.
		return this.subtype.equals(other.subtype) && this.locale.equals(other.locale);
	}

	@Override
	public int hashCode() {
		return this.subtype.hashCode() + this.locale.hashCode();
	}

	@Override
	public String toString() {
		return "Multi-lingual subtype: " + this.subtype + ", " + this.locale;
	}

	@NonNull
	public Locale getLocale() {
		return this.locale;
	}

	@NonNull
	public InputMethodSubtype getSubtype() {
		return this.subtype;
	}

}
