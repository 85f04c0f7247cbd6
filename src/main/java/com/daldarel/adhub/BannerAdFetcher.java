/*
 * Keeps one banner fetcher per BannerSize, each preloading one banner through AdHub's
 * CentralLoader. show puts the loaded ad view into a container, either one created per activity
 * class or a view the caller passes in, records which adapter is shown there, and then starts
 * loading the next banner. close removes the view and closes its adapter, while destroy releases
 * the preloaded and all shown adapters. status moves from IDLE to LOADING to LOAD_SUCCESS or
 * LOAD_FAIL, and isLoaded starts a new load when nothing is loaded or loading. AdHub must be built
 * before get, because the constructor and each load call getBuildedInstance.
 */
package com.daldarel.adhub;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daldarel.Sdk;
import com.daldarel.adhub.unity.UnityBannerLoadListener;
import com.daldarel.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BannerAdFetcher for banner ads,implements {@link UnityBannerLoadListener}
 */
public class BannerAdFetcher implements UnityBannerLoadListener {

    private final static String TAG = AdHub.TAG + "." + BannerAdFetcher.class.getSimpleName();

    /**
     * The concurrent map plus the lock in get make sure each size gets exactly one fetcher.
     */
    private final static Map<BannerSize, BannerAdFetcher> fetcherMap = new ConcurrentHashMap<BannerSize, BannerAdFetcher>();

    /**
     * Create a banner container at the bottom of the activity's content view
     */
    private ViewGroup activityAdContainer(Activity activity) {

        // The container is added on top of the activity's content root.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // These FrameLayout params carry the gravity that show later overwrites.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(lp);
        root.addView(container);

        return container;
    }


    private AdViewAdapter adViewAdapter;
    /**
     * Keyed by the activity class's simple name, so two instances of one activity class share an
     * entry; show replaces it when the stored container belongs to another instance.
     */
    private Map<String, ViewGroup> activityToContainer = new HashMap<>();//保留activity的广告容器
    private BannerSize size;

    private final static int IDLE = 0;
    private final static int LOADING = 1;
    private final static int LOAD_SUCCESS = 2;
    private final static int LOAD_FAIL = 3;
    /**
     * Read and written from callers' threads and from main-handler tasks without locking.
     */
    private int status = IDLE;
    private AdLoadListener listener;

    //广告里面特有的属性，需要保存～～
    private Map<ViewGroup, AdViewAdapter> showingAdViews = new HashMap<>();

    /**
     * @param size Banner Size
     */
    private BannerAdFetcher(BannerSize size) {
        // Loading starts as soon as the fetcher is created, before any show call.
        this.size = size;
        load();

        // Makes onUnityBannerLoaded run whenever Unity reports a loaded banner.
        AdHub.getBuildedInstance().registerUnityBannerLoaded(this);
    }

    public static BannerAdFetcher get(BannerSize size) {
        BannerAdFetcher bannerAdFetcher = fetcherMap.get(size);
        if (bannerAdFetcher == null) {

            // The second lookup inside the lock stops two threads from both creating a fetcher for
            // the same size.
            synchronized (fetcherMap) {

                //double-checked locking

                bannerAdFetcher = fetcherMap.get(size);

                if (bannerAdFetcher == null) {

                    bannerAdFetcher = new BannerAdFetcher(size);
                    fetcherMap.put(size, bannerAdFetcher);
                }
            }
        }

        return bannerAdFetcher;
    }

    /**
     * load a banner through the central loader
     */
    private void load() {

        // LOADING is set before the request is posted, so calls made before it runs wait for it.
        if (status == LOADING) {
            Logger.log(Log.VERBOSE, TAG, "Banner ad is loading,please wait");
            return;
        }

        status = LOADING;
        // The request is made later on the main handler, not on the caller's thread.
        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                //ad parameter
                RequestParameter param = new RequestParameter();
                // Ids are read when the task runs, so the latest remote config values are used.
                param.adUnit = AdHub.getBuildedInstance().getAdMobBannerId();
                param.placementId = AdHub.getBuildedInstance().getFbBannerId();
                param.unityAdId = AdHub.getBuildedInstance().getUnityBannerId();
                status = LOADING;
                // Drops the previous banner from this field; one already shown stays reachable
                // through showingAdViews.
                adViewAdapter = null;
                AdHub.getBuildedInstance().getCentralLoader().loadBanner(param, size, new AdViewAdapterListener() {
                    @Override
                    public void onLoadError() {
                        //Ad Load fail
                        status = LOAD_FAIL;
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onAdLoaded(AdViewAdapter adapter) {

                        status = LOAD_SUCCESS;
                        if (listener != null) {

                            listener.onLoaded();
                        }
                        // show's posted task reads this field to get the view it adds.
                        adViewAdapter = adapter;

                    }
                });

            }
        });
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void close(final Activity activity) {

        // Looks up the container by activity class name, matching how show stored it.
        final ViewGroup container = activityToContainer.get(activity.getClass().getSimpleName());

        if (container == null) {
            return;
        }

        if (container.getChildCount() == 0) {
            Logger.log(Log.VERBOSE, TAG, "do not have ad,can not hide");
            return;
        }

        // The view changes run on the main handler, after this method has returned.
        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // The entry is dropped with the views, so the fetcher keeps no closed container.
                AdViewAdapter adViewAdapter = showingAdViews.remove(container);
                if (adViewAdapter != null) {
                    adViewAdapter.close();
                }

                container.removeAllViews();
            }
        });
    }

    /**
     * Same as close(Activity) for a container the caller supplied to show.
     */
    public void close(final ViewGroup container) {

        if (container.getChildCount() == 0) {
            Logger.log(Log.VERBOSE, TAG, "do not have ad,can not hide");
            return;
        }

        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                AdViewAdapter adViewAdapter = showingAdViews.remove(container);
                if (adViewAdapter != null) {
                    adViewAdapter.close();
                }

                container.removeAllViews();
            }
        });
    }

    public void destroy() {
        // Destroys the preloaded banner that has not been shown yet.
        if (adViewAdapter != null) {
            adViewAdapter.destroy();
            adViewAdapter = null;
        }

        // Also destroys every adapter still shown in a container.
        for (Map.Entry<ViewGroup, AdViewAdapter> adViewEntry : showingAdViews.entrySet()) {

            if (adViewEntry.getValue() != null) {

                adViewEntry.getValue().destroy();
            }
        }

        // Stops Unity banner events from reaching this fetcher.
        AdHub.getBuildedInstance().unregisterUnityBannerLoaded(this);
    }

    /**
     * show ad in a container added to the activity, one container per activity class
     *
     * @param activity the type of activity
     */
    public void show(final Activity activity, final int gravity) {

        // The container is created for each activity and reused on later calls from that activity.
        ViewGroup container = activityToContainer.get(activity.getClass().getSimpleName());
        // A new container is made when none exists yet or when the stored one belongs to another
        // instance of the same activity class.
        if (container == null || container.getContext() != activity) {
            container = activityAdContainer(activity);
            activityToContainer.put(activity.getClass().getSimpleName(), container);
        }

        show(container, gravity);
    }

    public void show(Activity activity) {

        show(activity, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public void show(ViewGroup container) {

        show(container, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public void show(final ViewGroup container, final int gravity) {

        // A null container only logs.
        if (container == null) {

            Logger.log(Log.VERBOSE, TAG, "Banner ad container is null");
            return;
        }

        // isLoaded also starts a load when nothing is loading, so a later show can succeed.
        if (!isLoaded()) {
            Logger.log(Log.VERBOSE, TAG, "Banner ad not load success,load again");
            return;
        }

        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // A container that already has children is left as it is; close must run first.
                if (container.getChildCount() > 0) {
                    Logger.log(Log.VERBOSE, TAG, "banner ad already shown,please hide please");
                    return;
                }

                // Guards against a load that began between the isLoaded check and this task.
                if (adViewAdapter == null) {
                    return;
                }
                container.removeAllViews();

                // Gravity applies only when the container has FrameLayout.LayoutParams, meaning it
                // sits inside a FrameLayout. Containers from activityAdContainer always do.
                ViewGroup.LayoutParams current = container.getLayoutParams();
                if (current instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) current;
                    params.gravity = gravity;
                    container.setLayoutParams(params);
                }

                View adView = adViewAdapter.getAdView();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adView.setLayoutParams(lp);
                container.addView(adView);

                // Remembered until close, so that close and destroy can reach the adapter shown in
                // this container.
                showingAdViews.put(container, adViewAdapter);//缓存下来

                // Loads the next banner right after showing, so status turns LOADING and isLoaded
                // stays false until it finishes.
                load();
            }
        });
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    public boolean isLoaded() {
        boolean isLoaded = status == LOAD_SUCCESS;
        // Side effect: when idle or after a failure this starts a load and still returns false for
        // this call.
        if (!isLoaded && !isLoading()) {
            load();
        }
        return isLoaded;
    }

    @Override
    public void onUnityBannerLoaded() {
        // Loads only when no banner is held, so a ready banner is not replaced.
        if (adViewAdapter == null) {

            load();
        }
    }
}
