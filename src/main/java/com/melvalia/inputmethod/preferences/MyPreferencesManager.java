/*
 * Lazily creates and caches one preferences object per group, held by a lazily created singleton.
 * getPreferences maps a group constant to its accessor. Each accessor uses double-checked locking
 * on a volatile field, so concurrent first calls still build a single instance. Only the keyboard
 * and default accessors are public; the stats and discarded groups are reachable only through
 * getPreferences.
 */
package com.melvalia.inputmethod.preferences;

public class MyPreferencesManager {

	private static final String TAG = MyPreferencesManager.class.getSimpleName();

	/**
	 * Group ids passed to getPreferences; property declarations such as KeyboardProperties.GROUP
	 * use these to choose their store.
	 */
	public static final int GROUP_KEYBOARD = 1;
	public static final int GROUP_DEFAULT = 2;
	public static final int GROUP_STATS = 3;
	public static final int GROUP_DISCARDED_SYSTEM_DEFAULT = 4;
	public static final int GROUP_DISCARDED_HITAP_UI = 5;

	public static final int START_VERSION = 4000;

	/**
	 * volatile is required for double-checked locking. Without it, another thread could see a
	 * non-null reference to an object whose construction is not yet visible.
	 */
	private static volatile MyPreferencesManager instance = null;

	public static MyPreferencesManager getInstance() {
		if (instance == null) {
			synchronized (MyPreferencesManager.class) {
				if (instance == null) {
					instance = new MyPreferencesManager();
				}
			}
		}
		return instance;
	}

	private MyPreferencesManager() {
	}

	/**
	 * Example: getPreferences(GROUP_KEYBOARD) returns the same object as getKeyboardPreferences().
	 * Any id outside 1 to 5, such as 0 or 6, throws IllegalArgumentException.
	 */
	public static AbstractPreferences getPreferences(int group) {
		switch (group) {
			case GROUP_KEYBOARD:
				return getKeyboardPreferences();
			case GROUP_DEFAULT:
				return getDefaultPreferences();
			case GROUP_STATS:
				return getStatsPreferences();
			case GROUP_DISCARDED_SYSTEM_DEFAULT:
				return getDiscardedSystemDefaultPreferences();
			case GROUP_DISCARDED_HITAP_UI:
				return getDiscardedHitapUiPreferences();
			default:
				throw new IllegalArgumentException("group is invalid");
		}
	}

	private volatile KeyboardPreferences mKeyboardPreferences;

	public static KeyboardPreferences getKeyboardPreferences() {
		return getInstance().getKeyboardPreferencesInternal();
	}

	/**
	 * Locks on the class object of the type being created, so each group's lazy creation blocks
	 * only callers of that group. The second null check stops a thread that waited on the lock
	 * from building a second instance. The new object is returned without init() being called.
	 */
	private KeyboardPreferences getKeyboardPreferencesInternal() {
		if (mKeyboardPreferences == null) {
			synchronized (KeyboardPreferences.class) {
				if (mKeyboardPreferences == null) {
					mKeyboardPreferences = new KeyboardPreferences();
				}
			}
		}
		return mKeyboardPreferences;
	}

	private volatile DefaultPreferences mDefaultPreferences;

	public static DefaultPreferences getDefaultPreferences() {
		return getInstance().getDefaultPreferencesInternal();
	}

	private DefaultPreferences getDefaultPreferencesInternal() {
		if (mDefaultPreferences == null) {
			synchronized (DefaultPreferences.class) {
				if (mDefaultPreferences == null) {
					mDefaultPreferences = new DefaultPreferences();
				}
			}
		}
		return mDefaultPreferences;
	}

	private volatile StatsPreferences mStatsPreferences;

	private static StatsPreferences getStatsPreferences() {
		return getInstance().getStatsPreferencesInternal();
	}

	private StatsPreferences getStatsPreferencesInternal() {
		if (mStatsPreferences == null) {
			synchronized (StatsPreferences.class) {
				if (mStatsPreferences == null) {
					mStatsPreferences = new StatsPreferences();
				}
			}
		}
		return mStatsPreferences;
	}

	private volatile DiscardedSystemDefaultPreferences mDiscardedSystemDefaultPreferences;

	private static DiscardedSystemDefaultPreferences getDiscardedSystemDefaultPreferences() {
		return getInstance().getDiscardedSystemDefaultPreferencesInternal();
	}

	private DiscardedSystemDefaultPreferences getDiscardedSystemDefaultPreferencesInternal() {
		if (mDiscardedSystemDefaultPreferences == null) {
			synchronized (DiscardedSystemDefaultPreferences.class) {
				if (mDiscardedSystemDefaultPreferences == null) {
					mDiscardedSystemDefaultPreferences = new DiscardedSystemDefaultPreferences();
				}
			}
		}
		return mDiscardedSystemDefaultPreferences;
	}

	private volatile DiscardedHitapUiPreferences mHitapUiPreferences;

	private static DiscardedHitapUiPreferences getDiscardedHitapUiPreferences() {
		return getInstance().getDiscardedHitapUiPreferencesInternal();
	}

	private DiscardedHitapUiPreferences getDiscardedHitapUiPreferencesInternal() {
		if (mHitapUiPreferences == null) {
			synchronized (DiscardedHitapUiPreferences.class) {
				if (mHitapUiPreferences == null) {
					mHitapUiPreferences = new DiscardedHitapUiPreferences();
				}
			}
		}
		return mHitapUiPreferences;
	}
}
