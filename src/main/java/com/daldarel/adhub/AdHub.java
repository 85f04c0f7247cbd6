/*
 * Holds the app's ad settings in one instance made by SingletonBuilder and refreshed from Firebase
 * Remote Config. The constructor registers Facebook test devices, starts Mobile Ads when an app id
 * is given, restores the id rotation indices from shared preferences, creates the CentralLoader,
 * parses the config once and then again after each fetch reported through Sdk.register. Parsing
 * turns the adOrder string into a linked chain of network adapters for the CentralLoader, and
 * reads ids, intervals and frequency denominators. The AdMob interstitial and reward video getters
 * step through id lists and store the next index, so rotation resumes after a restart.
 * getBuildedInstance returns null until build has run.
 */
package com.daldarel.adhub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.daldarel.Sdk;
import com.daldarel.adhub.admob.AdMobNetwork;
import com.daldarel.adhub.facebook.FacebookAdapter;
import com.daldarel.adhub.loader.AdChainAdapter;
import com.daldarel.adhub.loader.CentralLoader;
import com.daldarel.adhub.unity.UnityAdapter;
import com.daldarel.adhub.unity.UnityBannerLoadListener;
import com.daldarel.adhub.daldarel.DaldaRelAdapter;
import com.daldarel.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton that reads the ad settings from remote config; the id rotation indices are kept in shared preferences.
 */
public class AdHub {

    public static final String TAG = AdHub.class.getSimpleName();
    /**
     * Static, and written by the constructor from the builder, so it holds whatever the one built
     * instance was given.
     */
    public static String[] adMobTestDeviceId;
    public static String[] fbTestDeviceId;
    // SharedPreferences file name and keys
    private static final String SP_FILE_NAME = "adhub";
    private static final String INTERSTITIAL_ID_INDEX = "INTERSTITIAL_ID_INDEX";
    private static final String REWARD_VIDEO_ID_INDEX = "REWARD_VIDEO_ID_INDEX";
    /**
     * Copied from the builder when the instance is made; the shown code only writes it.
     */
    public static boolean debugAdMob;

    // RemoteConfig Key parameter
    private static final String ID_LIST = "idList";
    private static final String INTERSTITIAL_ID_LIST = "interstitialIDList";
    private static final String REWARD_VIDEO_ID_LIST = "rewardvideoIDList";
    private static final String AD_ORDER = "adOrder";
    private static final String FB_INTERSTITIAL_ID = "fb_interstitialID";
    private static final String FB_REWARD_VIDEO_ID = "fb_rewardvideoID";
    private static final String FB_BANNER_ID = "fb_bannerID";
    private static final String INTERSTITIAL_ID = "interstitialID";
    private static final String REWARD_VIDEO_ID = "rewardvideoID";
    private static final String UNITY_INTERSTITIAL_ID = "unity_interstitialID";
    private static final String UNITY_REWARD_VIDEO_ID = "unity_rewardvideoID";
    private static final String UNITY_BANNER_ID = "unity_bannerID";
    private static final String AD_INTERVAL = "adInterval";
    private static final String AD_VIDEO_INTERVAL = "adVideoInterval";
    private static final String AD_CD_COUNT = "adFrequencyDenominator";
    private static final String AD_VIDEO_CD_COUNT = "rewardFrequencyDenominator";
    private static final String BANNER_ID = "bannerID";

    /**
     * Written once by build under the class lock and read without locking by getBuildedInstance.
     */
    private static volatile AdHub instance; // make singleton class thread-safety,must add volatile here
    private final SharedPreferences sp;
    private CentralLoader centralLoader;
    private boolean testAdMob;

    private String videoAdSource;
    private String admobInterstitialId;
    private String admobRewardVideoId;
    private String admobBannerId;
    private String fbInterstitialId;
    private String fbRewardVideoId;
    private String fbBannerId;
    private String unityInterstitialId;
    private String unityRewardVideoId;
    private String unityBannerId;
    private String appAdSource;
    private long adInterval;//millisecond
    /**
     * Zero until a parse gets past the adOrder checks, then at least 1; adVideoCDCount follows the
     * same rule.
     */
    private long adCDCount;
    private long adVideoCDCount;
    private long adVideoInterval;//millisecond

    private Context context;
    /**
     * Filled by registerUnityBannerLoaded and handed out as the live list by
     * getUnityOnBannerLoadeds.
     */
    private List<UnityBannerLoadListener> onBannerLoads = new ArrayList<>();
    private boolean close;
    private UnityInitConfig unityInitConfig;
    private List<String> interstitialIdList = new ArrayList<>(); // Interstitial ad ids
    private List<String> rewardVideoIdList = new ArrayList<>(); // Reward video ad ids
    private boolean idList; // whether use single or multi id
    /**
     * Restored from preferences in the constructor, clamped to the list's last position on each
     * parse, and advanced by getAdMobInterstitialId; rewardVideoIdIndex works the same way for
     * reward videos.
     */
    private int interstitialIdIndex; // Id index of interstitial id list
    private int rewardVideoIdIndex; // Id index of reward video id list

    public boolean isClose() {
        return close;
    }

    /**
     * Get AdInterval
     * @return adInterval Ad interval in milliseconds
     */
    public long getAdInterval() {
        return adInterval;
    }

    /**
     * Get adCDCount
     * @return Ad frequency denominator, at least 1
     */
    public long getAdCDCount() {
        return adCDCount;
    }

    /**
     * Get AdVideoCount
     * @return Reward video frequency denominator, at least 1
     */
    public long getAdVideoCDCount() {
        return adVideoCDCount;
    }

    /**
     * Get AdVideoInterval
     * @return Ad video interval in milliseconds
     */
    public long getAdVideoInterval() {
        return adVideoInterval;
    }

    /**
     * Get AdMob InterstitialId
     * @return  the next id of the rotated interstitial id list when the list is enabled,
     *          otherwise the single interstitial id from remote config
     */
    public String getAdMobInterstitialId() {
        // Interstitial ID list rotate if we have multiple interstitial id list , else return single id value
        if (idList && interstitialIdList != null && interstitialIdList.size() > 0) {

            Logger.log(Log.VERBOSE, TAG, "interstitial id from list,index " + interstitialIdIndex);
            // With three ids and index 2, this returns the third id and the index wraps to 0.
            String id = interstitialIdList.get(interstitialIdIndex);
            interstitialIdIndex = (interstitialIdIndex + 1) % interstitialIdList.size();
            // apply writes the new index in the background, so the next app start begins at the id
            // after the one just handed out.
            sp.edit().putInt(INTERSTITIAL_ID_INDEX, interstitialIdIndex).apply();// 覆盖旧值
            return id;
        }
        return admobInterstitialId;
    }

    /**
     * Get AdMob Reward Video Id
     * @return the next id of the rotated reward video id list when the list is enabled,
     *          otherwise the single reward video id from remote config
     */
    public String getAdMobRewardVideoId() {
        if (idList && rewardVideoIdList != null && rewardVideoIdList.size() > 0) {
            // rotate through the reward video id list
            Logger.log(Log.VERBOSE, TAG, "reward video id from list,index " + rewardVideoIdIndex);
            // With two ids and index 1, this returns the second id and the index wraps to 0, which
            // is then stored.
            String id = rewardVideoIdList.get(rewardVideoIdIndex);
            rewardVideoIdIndex = (rewardVideoIdIndex + 1) % rewardVideoIdList.size();
            sp.edit().putInt(REWARD_VIDEO_ID_INDEX, rewardVideoIdIndex).apply();
            return id;
        }
        return admobRewardVideoId;
    }

    public String getAdMobBannerId() {
        return admobBannerId;
    }

    public String getFbInterstitialId() {
        return fbInterstitialId;
    }

    public String getFbRewardVideoId() {
        return fbRewardVideoId;
    }

    public String getFbBannerId() {
        return fbBannerId;
    }

    public String getUnityInterstitialId() {
        return unityInterstitialId;
    }

    public String getUnityRewardVideoId() {
        return unityRewardVideoId;
    }

    public String getUnityBannerId() {
        return unityBannerId;
    }

    public CentralLoader getCentralLoader() {
        return centralLoader;
    }

    public boolean isTestAdMob() {
        return testAdMob;
    }

    /**
     * Order matters: the preferences and indices are read before parseConfigValue because parsing
     * clamps them, and centralLoader exists before parsing because parsing hands it the chain.
     */
    private AdHub(final SingletonBuilder builder) {
        context = builder.context;
        debugAdMob = builder.debugAdMob;
        adMobTestDeviceId = builder.adMobTestDeviceId;
        fbTestDeviceId = builder.fbTestDeviceId;
        if (fbTestDeviceId != null) {

            // Each id is passed to AdSettings before any ad is requested.
            for (String id : fbTestDeviceId) {
                AdSettings.addTestDevice(id);
            }
        }

        appAdSource = builder.daldarelAdSource;
        testAdMob = builder.testAdMob;
        appAdSource = builder.daldarelAdSource;
        videoAdSource = builder.videoAdSource;
        unityInitConfig = builder.config;

        // initialize AdMob with the given app id
        if (!TextUtils.isEmpty(builder.admobAppId)) {
            Logger.log(Log.VERBOSE, TAG, "admob app id: " + builder.admobAppId);
            // Skipped when no app id was set on the builder.
            MobileAds.initialize(context, builder.admobAppId);
        }
        sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        interstitialIdIndex = sp.getInt(INTERSTITIAL_ID_INDEX, 0);
        rewardVideoIdIndex = sp.getInt(REWARD_VIDEO_ID_INDEX, 0);
        Logger.log(Log.VERBOSE, TAG, "interstitial loaded index " + interstitialIdIndex);
        Logger.log(Log.VERBOSE, TAG, "reward video loaded index " + rewardVideoIdIndex);
        // Must exist before parseConfigValue, which calls setChain on it.
        centralLoader = new CentralLoader(this);


        // Reads whatever values remote config holds at this moment, before any new fetch arrives.
        parseConfigValue();

        // parse the config again whenever remote config is fetched
        Sdk.register(new Sdk.RemoteFetchSuccess() {
            @Override
            public void fetch(FirebaseRemoteConfig mFirebaseRemoteConfig) {

                // Each successful fetch builds a new chain of new adapter objects and replaces the
                // one in centralLoader.
                parseConfigValue();
            }
        });
    }

    /**
     * Capture each banner loaded event from Unity
     */
    public void registerUnityBannerLoaded(UnityBannerLoadListener onBannerLoad) {

        // No check for duplicates: a listener added twice is kept twice, and unregister removes
        // only one copy.
        onBannerLoads.add(onBannerLoad);
    }

    public void unregisterUnityBannerLoaded(UnityBannerLoadListener onBannerLoad) {
        onBannerLoads.remove(onBannerLoad);
    }

    public List<UnityBannerLoadListener> getUnityOnBannerLoadeds() {

        // Returns the list itself, not a copy, so later register and unregister calls show
        // through.
        return onBannerLoads;
    }

    /**
     * Parsing config values
     */
    private void parseConfigValue() {
        // Reads from the default Remote Config instance, whatever it last activated.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String orderText = mFirebaseRemoteConfig.getString(AD_ORDER);
        if (TextUtils.isEmpty(orderText)) {
            Logger.log(Log.VERBOSE, TAG, "stop parse config,ad order is empty");
            // An empty adOrder ends parsing before any other key is read, so ids, intervals and
            // lists keep their previous values, or their defaults on the first run.
            return;
        }

        // Each entry is trimmed and parsed as an integer, e.g. "1, 3" gives [1, 3]. Entries that
        // are not integers are dropped with only a stack trace.
        String[] orderStringArray = orderText.split(",");// comma-separated ad network numbers
        List<Integer> orderIntegerList = new ArrayList<>();
        for (int i = 0; i < orderStringArray.length; i++) {
            try {
                orderIntegerList.add(Integer.parseInt(orderStringArray[i].trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Also ends parsing when every entry failed to parse, for example "a,b".
        if (orderIntegerList.size() == 0) {
            Logger.log(Log.VERBOSE, TAG, "stop parse config,ad order is empty");
            return;
        }

        int[] orderArrays = new int[orderIntegerList.size()];
        for (int i = 0; i < orderIntegerList.size(); i++) {
            orderArrays[i] = orderIntegerList.get(i);
        }
        // Numbers buildChain does not accept are dropped, so "1,7,2" gives a chain of AdMob then
        // Facebook.
        List<AdChainAdapter> adChainAdapters = buildChain(orderArrays);
        // When no adapter could be built, centralLoader keeps the chain it had before.
        if (adChainAdapters != null && adChainAdapters.size() > 0) {
            // step 1. 设置广告标识符指向链条的第一个节点，供消费者使用
            centralLoader.setChain(adChainAdapters);
        }

        // Remote values are seconds: 30 becomes 30000 milliseconds.
        adInterval = mFirebaseRemoteConfig.getLong(AD_INTERVAL) * 1000l;
        adVideoInterval = mFirebaseRemoteConfig.getLong(AD_VIDEO_INTERVAL) * 1000l;
        // A missing, zero or negative value becomes 1, so callers can divide by it.
        adCDCount = Math.max(1, mFirebaseRemoteConfig.getLong(AD_CD_COUNT));
        adVideoCDCount = Math.max(mFirebaseRemoteConfig.getLong(AD_VIDEO_CD_COUNT), 1);
        admobBannerId = mFirebaseRemoteConfig.getString(BANNER_ID);
        admobInterstitialId = mFirebaseRemoteConfig.getString(INTERSTITIAL_ID);
        admobRewardVideoId = mFirebaseRemoteConfig.getString(REWARD_VIDEO_ID);
        fbBannerId = mFirebaseRemoteConfig.getString(FB_BANNER_ID);
        fbInterstitialId = mFirebaseRemoteConfig.getString(FB_INTERSTITIAL_ID);
        fbRewardVideoId = mFirebaseRemoteConfig.getString(FB_REWARD_VIDEO_ID);
        unityBannerId = mFirebaseRemoteConfig.getString(UNITY_BANNER_ID);
        unityInterstitialId = mFirebaseRemoteConfig.getString(UNITY_INTERSTITIAL_ID);
        unityRewardVideoId = mFirebaseRemoteConfig.getString(UNITY_REWARD_VIDEO_ID);

        // Fetch the Interstitial Id List & loop through each ad id from id list
        String interstitialIdText = mFirebaseRemoteConfig.getString(INTERSTITIAL_ID_LIST);
        // The list is rebuilt from scratch on each parse rather than merged with the old ids.
        if (interstitialIdText != null) {

            interstitialIdList.clear();
            String[] interstitialIds = interstitialIdText.split(",");
            // Keeps a stored index inside the new list: a stored 4 with three new ids becomes 2.
            interstitialIdIndex = Math.min(interstitialIdIndex, interstitialIds.length - 1);
            for (String id : interstitialIds) {
                interstitialIdList.add(id.trim());
            }
        }
        String rewardVideoIdText = mFirebaseRemoteConfig.getString(REWARD_VIDEO_ID_LIST);
        // fetch each of reward video id from the list
        if (rewardVideoIdText != null) {
            rewardVideoIdList.clear();
            String[] rewardVideoIds = rewardVideoIdText.split(",");
            rewardVideoIdIndex = Math.min(rewardVideoIdIndex, rewardVideoIds.length - 1);
            for (String id : rewardVideoIds) {
                rewardVideoIdList.add(id.trim());
            }
        }

        // Read after the lists are rebuilt; both AdMob id getters check this flag before using a
        // list.
        idList = mFirebaseRemoteConfig.getBoolean(ID_LIST);
        Logger.log(Log.VERBOSE, TAG, "AdHub remote config: "
                + "\nadOrder:" + Arrays.toString(orderArrays)
                + "\nadmobBannerId:" + admobBannerId
                + "\nadmobInterstitialId:" + admobInterstitialId
                + "\nadmobRewardVideoId:" + admobRewardVideoId
                + "\nfbBannerId:" + fbBannerId
                + "\nfbInterstitialId:" + fbInterstitialId
                + "\nfbRewardVideoId:" + fbRewardVideoId
                + "\nunityBannerId:" + unityBannerId
                + "\nunityInterstitialId:" + unityInterstitialId
                + "\nunityRewardVideoId:" + unityRewardVideoId
                + "\nidList:" + idList
                + "\ninterstitialIdList:" + listToString(interstitialIdList)
                + "\nrewardVideoIdList:" + listToString(rewardVideoIdList)
                + "\nadInterval:" + adInterval
                + "\nadVideoInterval:" + adVideoInterval
                + "\nadCDCount:" + adCDCount
                + "\nadVideoCDCount:" + adVideoCDCount);
    }

    /**
     * Convert a list to a comma-terminated string
     */
    private <T> String listToString(List<T> list) {
        if (list == null || list.size() == 0) {
            return "";
        }

        // For ["a", "b"] this builds "a,b," with a trailing comma.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {

            result.append(list.get(i).toString()).append(",");
        }

        return result.toString();
    }

    /**
     * Build the chain of ad network adapters in the given order
     */
    private List<AdChainAdapter> buildChain(int[] order) {
        // Returns null rather than an empty list for no input; the caller checks for both.
        if (order == null || order.length == 0) return null;

        List<AdChainAdapter> chain = new ArrayList<>();
        for (int i = 0; i < order.length; i++) {
            AdChainAdapter adChainAdapter = null;
            // 1 is AdMob, 2 is Facebook, 3 is DaldaRelAdapter and 4 is Unity; any other number
            // adds nothing, and a repeated number adds a separate adapter each time.
            switch (order[i]) {
                case 1:
                    adChainAdapter = new AdMobNetwork(context);
                    break;
                case 2:
                    adChainAdapter = new FacebookAdapter(context);
                    break;
                case 3:
                    // DaldaRel needs both a source from the builder and Sdk.okHttpClient. Otherwise
                    // it is left out of the chain.
                    if (TextUtils.isEmpty(appAdSource)) {
                        Logger.log(Log.VERBOSE, TAG, "app ad source is empty");
                        break;
                    }
                    if (Sdk.okHttpClient == null) {
                        Logger.log(Log.VERBOSE, TAG, "okhttpclient is null");
                        break;
                    }
                    adChainAdapter = new DaldaRelAdapter(context, appAdSource, videoAdSource);
                    break;
                case 4:
                    // Unity is left out on KitKat and older releases.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        break;
                    }
                    // Without a UnityInitConfig from the builder, Unity is left out as well.
                    if (unityInitConfig == null) {
                        break;
                    }
                    adChainAdapter = new UnityAdapter(context, unityInitConfig);
            }

            if (adChainAdapter != null) {
                chain.add(adChainAdapter);
            }
        }
        // Links each adapter to the one after it in list order: for [A, B, C], A points to B and B
        // to C, and C gets no next.
        AdChainAdapter curr = null;
        for (AdChainAdapter adapter : chain) {
            if (curr != null) {
                curr.setNext(adapter);
            }
            curr = adapter;
        }
        return chain;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    /**
     * Every call returns a new builder, but only the first build creates the hub.
     */
    public static SingletonBuilder getSingletonBuilder(Context context) {
        return new SingletonBuilder(context);
    }

    /**
     * Singleton Instance
     */
    public static AdHub getBuildedInstance() {

        // Returns null until build has been called.
        return instance;
    }


    /**
     * Builder class for internal AdHub class
     */
    public static class SingletonBuilder {

        private Context context;
        private boolean debugAdMob;
        private String[] adMobTestDeviceId;
        private boolean testAdMob;
        private String daldarelAdSource;
        private String videoAdSource;
        private UnityInitConfig config;

        private String admobAppId;
        private String[] fbTestDeviceId;//Facebook

        private SingletonBuilder(Context context) {
            // Keeps the application context, so the hub never holds on to an activity passed in
            // here.
            this.context = context.getApplicationContext();
        }

        public SingletonBuilder debugAdMob(boolean debug) {
            this.debugAdMob = debug;
            return this;
        }

        @Deprecated
        public SingletonBuilder adMobTestDeviceId(String... id) {
            this.adMobTestDeviceId = id;
            return this;
        }

        public SingletonBuilder testAdMob() {
            this.testAdMob = true;
            return this;
        }

        public SingletonBuilder admobAppId(String id) {
            this.admobAppId = id;
            return this;
        }

        public SingletonBuilder fbTestDeviceId(String... fbTestDeviceId) {
            this.fbTestDeviceId = fbTestDeviceId;
            return this;
        }

        public SingletonBuilder setDaldaRelAdSource(String source) {
            this.daldarelAdSource = source;
            return this;
        }

        public SingletonBuilder setVideoAdSource(String source) {
            this.videoAdSource = source;
            return this;
        }

        /**
         * Set Unity initialization config
         */
        public SingletonBuilder setUnityConfig(UnityInitConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Double-checked locking: later builds return the first instance and ignore their own
         * settings.
         */
        public AdHub build() {
            if (instance == null) {
                synchronized (AdHub.class) {
                    if (instance == null) {
                        instance = new AdHub(this);
                    }
                }
            }
            return instance;
        }

        @Deprecated
        public SingletonBuilder log(boolean enable) {
            return this;
        }
    }

    /**
     * Passed to UnityAdapter; without it network 4 is left out of the chain.
     */
    public static class UnityInitConfig {

        public String unityApplicationId;
        public Activity activity;
        public boolean test;
    }
}
