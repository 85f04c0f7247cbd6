/*
 * Keeps Firebase topic subscriptions in line with the device. Topics are derived from the default
 * locale language, the SIM country, the app version and two fixed topics. setContext must be
 * called first, because the topic getters and receiver registration use the stored context.
 * refreshTopics subscribes to everything and records the language, nation and nations topics as a
 * baseline. On a locale change, the receiver recomputes those three and swaps only the ones that
 * differ; the version topic is not re-synced.
 */
package com.melvalia.inputmethod.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hitap.inputmethod.R;

import java.util.Locale;

/**
 * topic 机制
 */
public class TopicSubscriptionManager {
    /**
     * Lazily created once through double-checked locking in getInstance.
     */
    private static TopicSubscriptionManager instance;

    /**
     * Must be set before refreshTopics, registerLocaleReceiver or a locale broadcast; otherwise
     * the getters and registerReceiver dereference null.
     */
    private Context context;
    /**
     * Topics last subscribed per category; null means no topic of that kind is held, and
     * syncTopics compares against these.
     */
    private String currentLanguageTopic, currentNationTopic, currentNationsTopic;

    public static TopicSubscriptionManager getInstance() {
        if (instance == null) {
            synchronized (TopicSubscriptionManager.class) {
                if (instance == null) {
                    instance = new TopicSubscriptionManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /*
     * 比较所有的topic，只订阅有变化的topic(旧的退订，新的订阅)
     */
    private void syncTopics(String oldLanguageTopic, String newLanguageTopic, String oldNationTopic, String newNationTopic, String oldNationsTopic, String newNationsTopic) {
        //语言topic
        if (!equalsNullSafe(oldLanguageTopic, newLanguageTopic)) {
            // The new topic is subscribed before the old one is dropped, and nulls are ignored by
            // the helpers. For example, en to fr subscribes language_fr, then unsubscribes
            // language_en.
            subscribeTopic(newLanguageTopic);
            unsubscribeTopic(oldLanguageTopic);
            // The stored topic changes only when a difference was found, so unchanged categories
            // make no Firebase calls.
            currentLanguageTopic = newLanguageTopic;
        }
        //国家topic
        if (!equalsNullSafe(oldNationTopic, newNationTopic)) {
            subscribeTopic(newNationTopic);
            unsubscribeTopic(oldNationTopic);
            currentNationTopic = newNationTopic;
        }
        //国家定位topic
        if (!equalsNullSafe(oldNationsTopic, newNationsTopic)) {
            subscribeTopic(newNationsTopic);
            unsubscribeTopic(oldNationsTopic);
            currentNationsTopic = newNationsTopic;
        }
    }

    /**
     * Registers against the stored context; call unregisterLocaleReceiver on the same instance to
     * undo it.
     */
    public void registerLocaleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(localeChangeReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that and any other exception are swallowed, so repeated calls are harmless.
     */
    public void unregisterLocaleReceiver() {
        try {
            context.unregisterReceiver(localeChangeReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only locale changes trigger a diff, and only the three tracked categories are compared.
     */
    private BroadcastReceiver localeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                syncTopics(currentLanguageTopic, getLanguageTopic(), currentNationTopic, getNationTopic(),
                        currentNationsTopic, getNationsTopic());
            }
        }
    };


    /**
     * Subscribes unconditionally without unsubscribing earlier topics, then stores three topics as
     * the baseline for later diffs. The version topic and the two fixed topics are not stored.
     */
    public void refreshTopics() {
        String languageTopic = getLanguageTopic();
        String nationTopic = getNationTopic();
        String versionTopic = getVersionTopic();

        subscribeTopic(languageTopic);
        subscribeTopic(nationTopic);
        subscribeTopic(versionTopic);

        String nationsTopic = getNationsTopic();
        subscribeTopic(nationsTopic);
        subscribeTopic("version_all");
        subscribeTopic("nations_all");

        currentLanguageTopic = languageTopic;
        currentNationTopic = nationTopic;
        currentNationsTopic = nationsTopic;
    }

    /**
     * A null topic, meaning the category does not apply, is skipped; Firebase exceptions are
     * printed rather than propagated.
     */
    private void subscribeTopic(String topic) {
        if (topic != null) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unsubscribeTopic(String topic) {
        if (topic != null) {
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two nulls count as equal, so a category with no topic before or after triggers no change.
     */
    private boolean equalsNullSafe(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Returns a topic only for languages listed in R.array.languages_topic; for example, a listed
     * "fr" gives "language_fr", and an unlisted language gives null.
     */
    private String getLanguageTopic() {
        String languageStr = Locale.getDefault().getLanguage();
        String[] topicLanguages = context.getResources().getStringArray(R.array.languages_topic);
        if (!TextUtils.isEmpty(languageStr) && containsString(topicLanguages, languageStr)) {
            return "language_" + languageStr;
        }
        return null;
    }


    /**
     * The SIM country must appear in R.array.nation_topic, otherwise null is returned.
     */
    private String getNationTopic() {
        String nationStr = DeviceUtils.getSimCountry(context);
        String[] topicNations = context.getResources().getStringArray(R.array.nation_topic);
        if (!TextUtils.isEmpty(nationStr) && containsString(topicNations, nationStr)) {
            return "nation_" + nationStr;
        }
        return null;
    }

    /**
     * No allow-list applies here; any non-empty two-letter SIM country code becomes "nations_"
     * plus that code.
     */
    private String getNationsTopic() {
        String nationsStr = DeviceUtils.getSimCountryIso2(context);
        if (!TextUtils.isEmpty(nationsStr)) {
            return "nations_" + nationsStr;
        }
        return null;
    }

    /**
     * Never null, so refreshTopics always subscribes a version topic.
     */
    private String getVersionTopic() {
        return "version_" + AppUtils.getVersionName(context);
    }

    /**
     * Linear exact-match scan; source and its elements must be non-null, since each element's
     * equals is called. For example, ["en","fr"] with "fr" returns true.
     */
    public static boolean containsString(String[] source, String aim) {
        for (String s : source) {
            if (s.equals(aim)) {
                return true;
            }
        }
        return false;
    }
}
