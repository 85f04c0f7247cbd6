package com.melvalia.dlibrary.core.options;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Caching layer over a config store that subclasses provide. The constructor stores the newest
 * instance, and getInstance returns null until some subclass has been constructed.
 */
public abstract class Config {

    /**
     * The string is built with new so that identity (==) tells the marker apart from a stored
     * value that merely reads "__NULL__".
     */
    private final String nullMarker = new String("__NULL__");
    private final Map<ConfigKey, String> cache = Collections.synchronizedMap(new HashMap<ConfigKey, String>());
    private final Set<String> loadedSections = Collections.synchronizedSet(new HashSet<String>());

    private static Config instance;

    public static Config getInstance() {
        return instance;
    }

    protected Config() {
        instance = this;
    }

    public abstract void setBoolean(String key, boolean value);

    /**
     * Returns a config value. First looks for a cached value. If it isn't
     * found, lazy-loads the <code>path</code> section and looks for a
     * <code>key</code> item.
     *
     * @return the value, or defaultValue if the value isn't found.
     */
    public final String getValue(ConfigKey key, String defaultValue) {
        // First make sure the section is loaded (cached)
        loadSection(key.section);

        // Now see if key exists
        String value = cache.get(key);
        // A null result means the key is not cached yet. nullMarker means the key is known to be
        // absent.
        if (value == null) {
            // If the value is not in the cache and section has been loaded,
            // it must not be a valid key.
            if (loadedSections.contains(key.section)) {
                value = nullMarker;
            } else {
                // Attempt to load the value
                try {
                    value = fetchValue(key.section, key.name);
                } catch (final NotAvailableException e) {
                    // The default is returned without caching anything, so the fetch is retried on
                    // the next call.
                    return defaultValue;
                }
                if (value == null) {
                    // Save the fact that the value is null
                    value = nullMarker;
                }
            }
            cache.put(key, value);
        }
        // Identity comparison against the marker, not equals.
        return (value == nullMarker ? defaultValue : value);
    }

    public abstract String readValue(String prefName, String defaultValue);
    public abstract boolean getBoolean(String key, boolean defaultValue);

    /**
     * Sets the value for the specified key.
     */
    public final void setValue(ConfigKey key, String value) {
        String currentValue = cache.get(key);
        // The store call is skipped when the cached value already equals the new one.
        if (currentValue == null || !currentValue.equals(value)) {
            cache.put(key, value);
            storeValue(key.section, key.name, value);
        }
    }

    public abstract void saveValue(String key, String value);

    /**
     * Lazy-loads a config section. This method acts as a simple cache - if the
     * configuration section isn't already loaded, it will call loadAll() to
     * load all the values in the section.
     * <p/>
     * If the section is not available, then the section won't get marked as
     * loaded and will be tried again on the next access.
     *
     * @param path the section in the configuration tree
     */
    public final void loadSection(String path) {
        synchronized (loadedSections) {
            if (!loadedSections.contains(path)) {
                Map<String, String> vals;
                try {
                    vals = loadAll(path);
                } catch (final NotAvailableException e) {
                    // The section stays unmarked, so the next access tries loadAll again.
                    return;
                }

                // Cache all of the values in the section
                for (Map.Entry<String, String> entry : vals.entrySet()) {
                    // Null entries are cached as nullMarker, so they read back as the caller's
                    // default.
                    cacheValue(path, entry.getKey(), entry.getValue());
                }
                // Indicate a successful load
                loadedSections.add(path);
            }
        }
    }

    /**
     * Removes a value.
     */
    public final void removeValue(ConfigKey key) {
        // The key is marked absent instead of being removed from the cache, so a later getValue
        // returns the default without fetching.
        cache.put(key, nullMarker);
        deleteValue(key.section, key.name);
    }

    /**
     * Caches a value in the config cache.
     */
    protected final void cacheValue(String path, String key, String value) {
        cache.put(new ConfigKey(path, key), value == null ? nullMarker : value);
    }

    /**
     * Loads a value for the configuration section.
     *
     * @param path the configuration section
     * @param key  the configuration key
     * @return the value, or null if not found
     */
    protected abstract String fetchValue(String path, String key)
            throws NotAvailableException;

    /**
     * Loads all values in a configuration section.
     * <p/>
     * Sub-classes throw NotAvailableException if the section cannot be
     * loaded right now.
     *
     * @return a map of all values
     */
    protected abstract Map<String, String> loadAll(String path)
            throws NotAvailableException;

    /**
     * Stores a config value.
     */
    protected abstract void storeValue(String path, String key, String value);

    /**
     * Removes a config value.
     */
    protected abstract void deleteValue(String path, String key);

    /**
     * Thrown to indicate that a value or values are not available. It does NOT
     * indicate that they do not exist, just that there is something preventing
     * the load from happening.
     */
    public static final class NotAvailableException extends Exception {
        public NotAvailableException(final String message) {
            super(message);
        }
    }
}
