/*
 * Wraps one typed entry of a grouped preference store: a group id, a key that may be a format
 * template, and a default. The store is found lazily from the group and then cached, so the group
 * must be valid by the time any read or write runs. Subclasses supply getValue, and the shared
 * setters route every write through one mode switch to no-commit, commit or apply. A key formatted
 * with formatKey stays in effect for later calls on the same instance.
 */
package com.melvalia.inputmethod.preferences.property;

import com.melvalia.inputmethod.preferences.AbstractPreferences;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;

public abstract class AbstractProperty<T> {

    protected final int mGroup;

    protected final String mOriginalKey;

    protected final T mDefaultValue;

    /**
     * Null until getPreferences first resolves it; later calls reuse the cached store.
     */
    private AbstractPreferences mPreferences;

    /**
     * Starts equal to mOriginalKey and is replaced by every formatKey call; all reads, writes and
     * removals use this value.
     */
    protected String mFinalKey;

    protected AbstractProperty(int group, String key, T defaultValue) {
        this.mGroup = group;
        this.mOriginalKey = key;
        this.mFinalKey = key;
        this.mDefaultValue = defaultValue;
    }

    /**
     * An invalid group is not detected in the constructor. It surfaces here as
     * IllegalArgumentException on the first access, and because no store is cached yet, it is
     * thrown again on every later access.
     */
    protected AbstractPreferences getPreferences() {
        if (mPreferences != null) {
            return mPreferences;
        }
        // Only these four groups are accepted; any other group id goes to the default branch.
        switch (mGroup) {
        case MyPreferencesManager.GROUP_KEYBOARD:
        case MyPreferencesManager.GROUP_DEFAULT:
        case MyPreferencesManager.GROUP_STATS:
        case MyPreferencesManager.GROUP_DISCARDED_SYSTEM_DEFAULT:
            mPreferences = MyPreferencesManager.getPreferences(mGroup);
            return mPreferences;
        default:
            throw new IllegalArgumentException("group is invalid");
        }
    }

    public boolean contains() {
        return getPreferences().contains(mFinalKey);
    }

    /**
     * Formatting always starts from mOriginalKey, so repeated calls do not stack; a second call
     * with other arguments simply replaces the key. The method returns this so calls can be
     * chained, for example property.formatKey(a, b).getValue().
     */
    public AbstractProperty<T> formatKey(Object... args) {
        mFinalKey = String.format(mOriginalKey, args);
        return this;
    }

    public int getGroup() {
        return mGroup;
    }

    public String getKey() {
        return mFinalKey;
    }

    public T getDefaultValue() {
        return mDefaultValue;
    }

    public abstract T getValue();

    /**
     * All three setters pass a fixed mode to setValue, so only the values 0, 1 and 2 ever reach
     * it.
     */
    public final void setValueAndNoCommit(T t) {
        setValue(t, 0);
    }

    public final void setValueAndApply(T t) {
        setValue(t, 2);
    }

    public final void setValueAndCommit(T t) {
        setValue(t, 1);
    }

    /**
     * Commits the whole store for this group, including pending writes made through other
     * properties of the same group.
     */
    public boolean commit() {
        return getPreferences().commit();
    }

    public void apply() {
        getPreferences().apply();
    }

    // mode: 0 = no commit, 1 = commit, 2 = apply
    @SuppressWarnings("unchecked")
    private void setValue(T t, int mode) {
        // Each mode calls the matching store method, using the current final key.
        switch (mode) {
        case 0:
            getPreferences().setPropertyAndNoCommit(mFinalKey, t);
            break;
        case 2:
            getPreferences().setPropertyAndApply(mFinalKey, t);
            break;
        case 1:
            getPreferences().setPropertyAndCommit(mFinalKey, t);
            break;
        }
    }

    /**
     * The no-commit removal leaves the change pending until commit or apply runs on the same
     * store.
     */
    public void removeAndNoCommit() {
        getPreferences().removeAndNoCommit(mFinalKey);
    }

    public void removeAndCommit() {
        getPreferences().removeAndCommit(mFinalKey);
    }

    public void removeAndApply() {
        getPreferences().removeAndApply(mFinalKey);
    }

}
