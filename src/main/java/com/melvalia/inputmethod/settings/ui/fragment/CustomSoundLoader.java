/*
 * Loads a theme's custom key sounds into the shared SoundManager on a single background thread and
 * reports when loading finishes. load() records a SoundLoadTask in pendingTasks under the audio id
 * and submits it to the executor. Each task reads the theme config, reloads the SoundManager, then
 * removes its entry. When no entries are left it posts a KeyboardRefreshEvent. Every registered
 * SoundLoadListener is then told which bean finished. The pendingTasks map and the listener list
 * are shared between callers and the worker thread, and both are guarded by lock.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.util.SparseArray;

import com.melvalia.inputmethod.event.KeyboardRefreshEvent;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.settings.utils.InputMethodUtils;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.ThemeManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class CustomSoundLoader {

    private static final String TAG = "a";
    /**
     * Created eagerly when the class is loaded, so getInstance() needs no locking.
     */
    private static CustomSoundLoader instance = new CustomSoundLoader();
    private final Object lock = new Object();
    /**
     * Keyed by CustomSoundBean.audioId; an entry lives from load() until its task has reloaded the
     * SoundManager, and is only touched while holding lock.
     */
    private final SparseArray<SoundLoadTask> pendingTasks = new SparseArray<>();
    /**
     * A single worker thread runs tasks one at a time in submit order, so the release/loadTheme
     * pairs of two tasks never interleave on the shared SoundManager.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<SoundLoadListener> listeners = new ArrayList<>();
    private SoundManager soundManager;

    private CustomSoundLoader() {
        soundManager = SoundManager.getInstance();
    }

    public static CustomSoundLoader getInstance() {
        return instance;
    }

    public boolean isLoading(CustomSoundBean bean) {
        synchronized (lock) {
            return pendingTasks.get(bean.audioId) != null;
        }
    }

    public int getPendingCount() {
        synchronized (lock) {
            return pendingTasks.size();
        }
    }

    public void load(CustomSoundBean bean, boolean fromCache) {
        synchronized (lock) {
            // isLoading takes the same monitor again, which Java allows, so a second load() for an
            // audio id that is still pending is silently ignored.
            if (isLoading(bean)) return;
            SoundLoadTask task = new SoundLoadTask().setBean(bean).setFromCache(fromCache);
            pendingTasks.put(bean.audioId, task);
            executor.submit(task);
        }
    }

    private class SoundLoadTask implements Runnable {

        private CustomSoundBean bean;
        private boolean fromCache;

        public SoundLoadTask() {
        }

        public SoundLoadTask setBean(CustomSoundBean bean) {
            this.bean = bean;
            return this;
        }

        public SoundLoadTask setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
            return this;
        }

        @Override
        public void run() {
            if (bean == null) return;
            // The config is read from bean.configPath before the manager is touched, so a new
            // sound set is only applied once its config has been loaded.
            IniConfig iniConfig = ThemeManager2.getInstance().loadSkinFromPath(bean.configPath);
            soundManager.release();
            soundManager.loadTheme(iniConfig, bean.soundDir);
            // The entry is removed before the size check below, so the last task to finish sees an
            // empty map; with tasks A and B queued, A sees size 1 and posts nothing, and B sees 0
            // and posts the single refresh event.
            synchronized (lock) {
                pendingTasks.remove(bean.audioId);
            }
            boolean refreshImmediately = false;
            // While the keyboard is hidden, the refresh is asked to happen at once and the cache
            // flag passed by the caller is overridden to false.
            if (!InputMethodUtils.isKeyboardVisible()) {
                refreshImmediately = true;
                fromCache = false;
            }
            synchronized (lock) {
                if (pendingTasks.size() == 0) {
                    EventBus.getDefault().post(new KeyboardRefreshEvent(false,
                            fromCache, refreshImmediately));
                }
                // Listeners run on the executor thread while lock is held, so a listener may call
                // isLoading or load without deadlock but delays any other caller waiting on lock.
                for (SoundLoadListener listener : listeners) {
                    listener.onSoundLoaded(bean);
                }
            }
        }
    }

    public interface SoundLoadListener {

        /**
         * A no-op listener for callers that need a non-null SoundLoadListener but don't care about
         * the result.
         */
        SoundLoadListener EMPTY = new SoundLoadListener() {
            @Override
            public void onSoundLoaded(CustomSoundBean bean) {

            }
        };

        void onSoundLoaded(CustomSoundBean bean);
    }
}
