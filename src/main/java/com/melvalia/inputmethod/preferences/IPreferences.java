/*
 * Contract for a preferences store: typed getters that take a fallback default, commit and apply,
 * key listing by regular expression, a presence check, clear, and removals and writes.
 */
package com.melvalia.inputmethod.preferences;

import java.util.List;

public interface IPreferences {
    int getProperty(String key, int defValue);
    long getProperty(String key, long defValue);
    float getProperty(String key, float defValue);
    boolean getProperty(String key, boolean defValue);
    String getProperty(String key, String defValue);

    boolean commit();
    void apply();

    List<String> getKeys(String regex);
    boolean contains(String key);
    void clear();

    /**
     * Removals and writes each come in NoCommit, Commit and Apply forms, alongside the separate
     * commit and apply methods above.
     */
    void removeAndNoCommit(String key);
    void removeAndCommit(String key);
    void removeAndApply(String key);

    void setPropertyAndNoCommit(String key, Object value);
    void setPropertyAndCommit(String key, Object value);
    void setPropertyAndApply(String key, Object value);
}
