/*
 * Builds and caches the keyboards of one subtype and editor. The Builder fills a Params object and
 * hands it to the set; getKeyboard(int) turns a keyboard type into a layout file name through
 * ThemeManager2, wraps it in a KeyboardId and looks that id up in a static cache of soft
 * references, building from the INI config on a miss. Building a combination keyboard also records
 * its consonant labels in a second static set. Both are guarded by the lock on sKeyboardCache.
 */
package com.melvalia.inputmethod.keyboard;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.inputmethod.EditorInfo;

import com.melvalia.inputmethod.imecontrol.MultiLingualSubtype;
import com.melvalia.inputmethod.keyboard.internal.KeyboardBuilder;
import com.melvalia.inputmethod.keyboard.internal.KeyboardParams;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager2;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The keyboards of one language for one editor: alphabet in its shift states, symbols and the
 * gesture keyboard, each read from the language's layout INI file when first asked for and kept
 * until the theme changes.
 */
public class KeyboardLayoutSet {

    /**
     * Soft references let the runtime reclaim idle keyboards; a cleared reference counts as a miss
     * and the keyboard is rebuilt.
     */
    private static final HashMap<KeyboardId, SoftReference<Keyboard>> sKeyboardCache = new HashMap<>();
    /**
     * Labels of the consonant keys of the combination keyboards built so far.
     */
    private static final Set<String> sAdditionKeyCache = new HashSet<>();

    private final Context mContext;
    /**
     * Shared with the Builder that made this set; resizeKeyboardGeometry writes into it, so later
     * ids carry the new size.
     */
    private final Params mParams;

    /**
     * Carries the id of the keyboard whose lookup or build failed, with the original exception as
     * cause.
     */
    public static class KeyboardLayoutSetException extends RuntimeException {
        public final KeyboardId mKeyboardId;

        public KeyboardLayoutSetException(Throwable cause, KeyboardId keyboardId) {
            super(cause);
            mKeyboardId = keyboardId;
        }
    }

    private static class Params {
        EditorInfo mEditorInfo;
        MultiLingualSubtype mSubtype;
        int mKeyboardWidth;
        int mKeyboardHeight;
        boolean mVoiceInputKeyEnabled;
        boolean mLanguageSwitchKeyEnabled;
    }

    KeyboardLayoutSet(Context context, Params params) {
        mContext = context;
        mParams = params;
    }

    public static void onKeyboardThemeChanged() {
        clearKeyboardCache();
        // Images are cached by file name, which themes share.
        SkinDrawables.clearCache();
    }

    public static void onTrimMemory(int level) {
        // TRIM_MEMORY_RUNNING_LOW and higher levels, such as UI_HIDDEN, clear the keyboards; lower
        // levels keep them. The consonant label set is not cleared.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            clearKeyboardCache();
        }
    }

    private static void clearKeyboardCache() {
        synchronized (sKeyboardCache) {
            sKeyboardCache.clear();
        }
    }

    /**
     * Takes effect on the next getKeyboard call; keyboards already built keep their size and stay
     * cached under their old ids.
     */
    public void resizeKeyboardGeometry(int keyboardWidth, int keyboardHeight) {
        mParams.mKeyboardWidth = keyboardWidth;
        mParams.mKeyboardHeight = keyboardHeight;
    }

    public boolean isInAdditionKeyCache(String text) {
        // Locks sKeyboardCache because getKeyboard(KeyboardId) fills this set while holding that
        // lock.
        synchronized (sKeyboardCache) {
            return sAdditionKeyCache.contains(text);
        }
    }

    /**
     * Symbols (0) read <lang>_qwerty_123.ini, shifted symbols (1) <lang>_symbol_qwerty.ini, the
     * gesture keyboard (10) <lang>_handwriting.ini, and the alphabet states the layout chosen for
     * the language (<lang>_qwerty.ini unless another is selected).
     */
    static int layoutTypeOf(int keyboardType) {
        // All alphabet shift states, and any other type, fall to layout type 4, so they share one
        // file and differ only by the type in their KeyboardId.
        switch (keyboardType) {
            case KeyboardId.KEYBOARD_SYMBOLS:
                return 3;
            case KeyboardId.KEYBOARD_SYMBOLS_SHIFTED:
                return 1;
            case KeyboardId.KEYBOARD_GESTURE:
                return 10;
            default:
                return 4;
        }
    }

    @NonNull
    public Keyboard getKeyboard(int keyboardType) {
        final ThemeManager2 themeManager = ThemeManager2.getInstance();
        final String language = mParams.mSubtype.getSubtype().getLocale();
        themeManager.notifyLanguageChanged(language);
        String fileName = themeManager.getLayoutFileName(language, layoutTypeOf(keyboardType));
        // A null name from the typed lookup triggers a second lookup with type -1.
        if (fileName == null) {
            fileName = themeManager.getLayoutFileName(language, -1);
        }
        // Example: type 4 for hi_IN with Hindi selected gives a combination keyboard; type 0 or 1
        // for the same language stays plain.
        final boolean combination = "hi_IN".equals(language) && themeManager.isHindiSelected()
                && keyboardType != KeyboardId.KEYBOARD_SYMBOLS
                && keyboardType != KeyboardId.KEYBOARD_SYMBOLS_SHIFTED;
        final KeyboardId id = new KeyboardId(keyboardType, mParams.mSubtype, mParams.mEditorInfo,
                mParams.mKeyboardWidth, mParams.mKeyboardHeight, fileName, combination);
        try {
            return getKeyboard(id);
        } catch (final RuntimeException e) {
            throw new KeyboardLayoutSetException(e, id);
        }
    }

    private Keyboard getKeyboard(KeyboardId id) {
        // Lookup, build and store all hold the lock, so two threads asking for the same id cannot
        // both build it.
        synchronized (sKeyboardCache) {
            final SoftReference<Keyboard> ref = sKeyboardCache.get(id);
            final Keyboard cached = ref == null ? null : ref.get();
            if (cached != null) {
                return cached;
            }
            final IniConfig config = ThemeManager2.getInstance().loadSkin(
                    ThemeManager2.getOrientedPath(id.mKeyboardLayoutFileName));
            if (config == null) {
                throw new IllegalStateException("layout not found: " + id.mKeyboardLayoutFileName);
            }
            final KeyboardBuilder<KeyboardParams> builder;
            if (id.isCombinationKeyboard()) {
                builder = new VariationalKeyboard.Builder(mContext, new KeyboardParams());
            } else {
                builder = new KeyboardBuilder<>(mContext, new KeyboardParams());
            }
            final Keyboard keyboard = builder.load(config, id, mParams.mLanguageSwitchKeyEnabled).build();
            // Consonant labels are gathered from the finished key list; null labels are skipped
            // and the set keeps each label once.
            if (id.isCombinationKeyboard()) {
                for (Key key : keyboard.getSortedKeys()) {
                    if (key instanceof VariationalKeyboard.VarKey
                            && ((VariationalKeyboard.VarKey) key).isConsonant && key.getLabel() != null) {
                        sAdditionKeyCache.add(key.getLabel());
                    }
                }
            }
            sKeyboardCache.put(id, new SoftReference<>(keyboard));
            return keyboard;
        }
    }

    public static class Builder {
        private final Context mContext;
        private final Params mParams = new Params();

        public Builder(Context context, EditorInfo editorInfo) {
            mContext = context;
            // A null editor becomes an empty EditorInfo, whose inputType of 0 makes KeyboardId
            // pick the text editor type.
            mParams.mEditorInfo = editorInfo != null ? editorInfo : new EditorInfo();
        }

        public Builder setKeyboardGeometry(int keyboardWidth, int keyboardHeight) {
            mParams.mKeyboardWidth = keyboardWidth;
            mParams.mKeyboardHeight = keyboardHeight;
            return this;
        }

        public Builder setSubtype(@NonNull MultiLingualSubtype subtype) {
            mParams.mSubtype = subtype;
            return this;
        }

        public Builder setVoiceInputKeyEnabled(boolean enabled) {
            mParams.mVoiceInputKeyEnabled = enabled;
            return this;
        }

        public Builder setLanguageSwitchKeyEnabled(boolean enabled) {
            mParams.mLanguageSwitchKeyEnabled = enabled;
            return this;
        }

        public KeyboardLayoutSet build() {
            // The subtype is the only required setting; getKeyboard reads the language from it.
            if (mParams.mSubtype == null) {
                throw new RuntimeException("KeyboardLayoutSet subtype is not specified");
            }
            return new KeyboardLayoutSet(mContext, mParams);
        }
    }
}
