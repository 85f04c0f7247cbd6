/*
 * Keeps an in-memory list of clipboard text entries in step with the system clipboard and with a
 * store that subclasses supply. start registers for clipboard changes, seeds guide entries on
 * first run and loads the stored entries. Every public data operation calls start first, so the
 * history starts lazily. Clipboard changes become unpinned entries and are then passed on to
 * registered listeners. lock guards the list, and start takes it too, so the nested start calls
 * inside synchronized methods re-enter the same monitor.
 */
package com.melvalia.inputmethod.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.keyboard.function.clipboard.ClipString;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ClipboardHistory implements ClipboardManager.OnPrimaryClipChangedListener {
    private static final String TAG = "a";

    protected ClipboardHistory() {
    }

    protected final List<ClipString> history = new ArrayList<>();

    protected Context context = HitapApp.initConfig();

    private ClipboardManager clipboardManager;
    private final Set<ClipboardManager.OnPrimaryClipChangedListener> listeners = new HashSet<>();
    /**
     * volatile lets the unlocked check at the top of start see a value that another thread set
     * under lock.
     */
    private volatile boolean started = false;
    protected final Object lock = new Object();

    public final void start() {
        if (isStarted()) {
            return;
        }
        synchronized (lock) {
            // The check is repeated under the lock so two threads cannot both register the
            // clipboard listener.
            if (isStarted()) {
                return;
            }
            clipboardManager = (ClipboardManager) context.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null)
                clipboardManager.addPrimaryClipChangedListener(this);

            //第一次启动，导入示例数据
            if (!DefaultProperties.PREF_IS_CLIP_GUIDED.getValue()) {
                String[] clipboard_empty_guide = context.getResources().getStringArray(
                        R.array.clipboard_empty_guide);
                int cnt = 0;
                for (String str : clipboard_empty_guide) {
                    ClipString clipString = new ClipString();
                    clipString.str = str;
                    // The guide strings get times 0, 1, 2 and so on, so any clip stamped with the
                    // current time is newer in getLatest.
                    clipString.time = cnt;
                    // Guide entries go only to the store; the reload below brings them into
                    // history.
                    persist(clipString);
                    cnt++;
                }
                DefaultProperties.PREF_IS_CLIP_GUIDED.setValueAndApply(true);
            }

            // onStart runs after the listener is registered and before reload, so a subclass can
            // prepare its store before loadAll.
            onStart();

            reload();

            // started is set last, so an exception above leaves it false and the next call repeats
            // the whole start.
            started = true;
        }
    }

    public final void reload() {
        synchronized (lock) {
            // The list is replaced by the stored entries, not merged with them; a null result from
            // loadAll leaves it empty.
            history.clear();
            List<ClipString> clipStrings = loadAll();
            if (clipStrings != null) {
                history.addAll(clipStrings);
            }
        }
    }

    /**
     * Listeners are kept; any later public data call starts the history again.
     */
    public void stop() {
        synchronized (lock) {
            if (clipboardManager != null)
                clipboardManager.removePrimaryClipChangedListener(this);
            if (history != null) {
                history.clear();
            }
            started = false;
        }
    }

    protected final boolean isStarted() {
        return started;
    }

    public final void addClip(ClipString clipString) {
        synchronized (lock) {
            start();
            if (clipString != null) {
                // Matching uses ClipString's equals. For an existing entry the new values are
                // copied onto the stored object, so the list keeps its original instance. Both
                // paths persist the given object.
                if (!containsClip(clipString)) {
                    history.add(clipString);
                } else {
                    //已经存在，则只更新数据
                    int index = history.indexOf(clipString);
                    clipString.copyTo(history.get(index));
                }
                persist(clipString);
            }
        }
    }

    public final boolean removeClip(ClipString clipString) {
        synchronized (lock) {
            start();
            boolean result = false;
            if (clipString != null) {
                result = history.remove(clipString);
                // The store is asked to delete even when the entry was not in memory. The return
                // value reflects only the in-memory list.
                deleteFromDb(clipString);
            }
            return result;
        }
    }

    public final boolean containsClip(ClipString clipString) {
        synchronized (lock) {
            start();
            return clipString != null && history.contains(clipString);
        }
    }

    public final ClipString getLatest() {
        synchronized (lock) {
            start();
            // Returns the entry with the greatest time; on ties the earliest in list order wins,
            // and an empty list gives null.
            if (history != null && !history.isEmpty()) {
                ClipString latest = history.get(0);
                for (ClipString clipString : history) {
                    if (clipString.time > latest.time) {
                        latest = clipString;
                    }
                }
                return latest;
            } else {
                return null;
            }
        }
    }

    public final List<ClipString> getAll() {
        synchronized (lock) {
            start();
            return new ArrayList<ClipString>(history);
        }
    }

    public final void clearUnpinned() {
        synchronized (lock) {
            start();
            Iterator<ClipString> iterator = history.iterator();
            while (iterator.hasNext()) {
                ClipString clipString = iterator.next();
                if (!clipString.pinned) {
                    iterator.remove();
                    deleteFromDb(clipString);
                }
            }

        }
    }

    public final void copyToClipboard(String title, @NonNull String text) {
        synchronized (lock) {
            start();
            ClipData clipData = ClipData.newPlainText(title, text);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * listeners is a HashSet, so a listener added twice is kept once.
     */
    public final void addListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public final void removeListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Each non-empty text item becomes its own unpinned entry through addClip, which also persists
     * it. Listeners are notified only when at least one item was saved. Non-text clips, all-empty
     * clips and a cleared clipboard are ignored. Example: a clip with two items, one of them
     * empty, saves one entry and notifies.
     */
    @Override
    public final void onPrimaryClipChanged() {
        boolean hasPrimaryClip = clipboardManager.hasPrimaryClip();
        boolean shouldReturn = false;
        if (hasPrimaryClip) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (!isTextClip(clipData)) {
                shouldReturn = true;
            } else {
                int savedCount = 0;
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    String text = item.coerceToText(context).toString();
                    if (!TextUtils.isEmpty(text)) {
                        savedCount++;
                        //不收藏，同步到 db
                        ClipString clipString = new ClipString();
                        clipString.str = text;
                        clipString.time = System.currentTimeMillis();
                        clipString.pinned = false;
                        addClip(clipString);
                    }
                }
                if (savedCount > 0) {
                    LogUtils.log(TAG, "save");
                } else {
                    shouldReturn = true;
                }
            }
        } else {
            shouldReturn = true;
        }

        if (!shouldReturn) {
            //clip变更了，通知外面
            for (ClipboardManager.OnPrimaryClipChangedListener listener : listeners) {
                listener.onPrimaryClipChanged();
            }
        }
    }

    /**
     * Plain text, HTML and URI-list MIME types count as text; a null clip or null description does
     * not.
     */
    private boolean isTextClip(ClipData clipData) {
        boolean result = false;
        if (clipData == null) {
            result = false;
        } else {
            ClipDescription description = clipData.getDescription();
            if (description != null) {
                if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                        || description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)
                        || description.hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * onStart runs under lock during each start; loadAll may return null, which is read as empty;
     * the result of deleteFromDb is not used here.
     */
    protected abstract void onStart();
    protected abstract void persist(ClipString clipString);
    @Nullable
    protected abstract List<ClipString> loadAll();
    protected abstract boolean deleteFromDb(ClipString clipString);
}
