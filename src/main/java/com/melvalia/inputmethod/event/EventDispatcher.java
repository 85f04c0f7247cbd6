/*
 * Bridges the default EventBus to one Callback2 listener. It subscribes itself on construction,
 * turns each posted event type into a call on the listener, and stays registered until unregister
 * is called. Most handlers run on the main thread, while the SuggestedWordEvent and
 * KeyboardListHolder handlers use EventBus's default mode and run on the posting thread. Sticky
 * events are removed as they are handled, so they are not redelivered to a later registration.
 */
package com.melvalia.inputmethod.event;

import java.util.List;

import com.melvalia.inputmethod.imecontrol.SuggestedWords.SuggestedWord;
import com.melvalia.inputmethod.keyboard.old.ContactCandidateEntry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Very simple event dispatcher
 * Can dispatch to only one event handler
 */
public class EventDispatcher {

    /**
     * Never null: it starts as the no-op EMPTY and falls back to it, so the handlers call it
     * without checks.
     */
    private Callback2 listener = Callback2.EMPTY;

    /**
     * Registers on the default EventBus at construction. Call unregister when done, or the bus
     * keeps this instance and its listener reachable.
     */
    public EventDispatcher() {
        EventBus.getDefault().register(this);
    }

    public interface Callback2 {
        /**
         * No-op implementation used whenever no listener is set.
         */
        Callback2 EMPTY = new Callback2() {
            @Override
            public void onReset() {
            }

            @Override
            public void onThemeSwitched(SwitchThemeEvent event) {
            }

            @Override
            public void onSuggestionPicked(SuggestedWord suggestion) {
            }

            @Override
            public void onLanguageChanged(String lan, boolean applying) {
            }

            @Override
            public void onKeyboardListChanged(List<ContactCandidateEntry> items) {
            }

            @Override
            public void onViewUpdate(boolean showWords, boolean showSuggestStrip) {
            }

            @Override
            public void onReload() {
            }

            @Override
            public void onKeyboardRefresh(boolean isFullRefresh, boolean isFullReload) {
            }
        };

        void onReset();


        void onThemeSwitched(SwitchThemeEvent event);

        void onSuggestionPicked(SuggestedWord suggestion);

        void onLanguageChanged(String lan, boolean applying);

        void onKeyboardListChanged(List<ContactCandidateEntry> items);

        void onViewUpdate(boolean showWords, boolean showSuggestStrip);

        void onReload();

        void onKeyboardRefresh(boolean isFullRefresh, boolean isFullReload);
    }


    public void setListener(Callback2 listener) {
        // Passing null restores EMPTY instead of storing null.
        this.listener = (listener == null ? Callback2.EMPTY : listener);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
        // After unregistering, no more events arrive. Resetting the listener drops the reference
        // to the old one.
        setListener(null);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadedLanEvent event) {
        // The sticky event is consumed before acting, so it is handled once. Only updateKeyboard
        // triggers a reset; updateWordLib alone does nothing here.
        EventBus.getDefault().removeStickyEvent(DownloadedLanEvent.class);
        if (event.updateKeyboard) {
            listener.onReset();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearEvent event) {
        // Only a clear-all resets; partial clears are ignored here.
        if (event.clearAll) {
            listener.onReset();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadEvent event) {
        // Removed first, so a later registration does not reload again for the same event.
        EventBus.getDefault().removeStickyEvent(ReloadEvent.class);
        listener.onReload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewUpdateEvent event) {
        // showCandidates maps to showWords, and showHints maps to showSuggestStrip.
        listener.onViewUpdate(event.showCandidates, event.showHints);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyboardRefreshEvent event) {
        // Both views are hidden first, then the refresh runs with the event's two flags.
        listener.onViewUpdate(false, false);
        listener.onKeyboardRefresh(event.forceRefresh, event.forceReload);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageEvent event) {
        listener.onLanguageChanged(event.language, event.updated);
    }

    /**
     * Priority 10 delivers the event to this subscriber before lower-priority subscribers in the
     * same thread mode.
     */
    @Subscribe(priority = 10, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchThemeEvent event) {
        // A failed or null event returns early and stays sticky. removeStickyEvent(event) removes
        // it only if it is still the current sticky SwitchThemeEvent.
        if (event == null || !event.success) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        listener.onThemeSwitched(event);
    }

    /**
     * Default thread mode: runs on whatever thread posted the event, and the suggestion is
     * forwarded even if it is null.
     */
    @Subscribe
    public void onEvent(SuggestedWordEvent event) {
        SuggestedWord suggestion = event.suggestion;
        listener.onSuggestionPicked(suggestion);
    }

    @Subscribe
    public void onEvent(KeyboardListHolder holder) {
        // The list is passed on as is; it is not copied or checked for null here.
        listener.onKeyboardListChanged(holder.items);
    }


}
