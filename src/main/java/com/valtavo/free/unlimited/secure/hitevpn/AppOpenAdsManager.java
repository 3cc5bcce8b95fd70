/*
 * Loads and shows one cached app-open ad at a time. Activity lifecycle callbacks track the
 * activity to show the ad over, and the process lifecycle observer receives ON_START whenever the
 * app comes to the foreground. On each start while the VPN is active, a cached ad loaded less than
 * 4 hours ago is shown, throttled by a counter in preferences to every `interval`-th eligible
 * start. Otherwise a new load begins. Dismissing the ad, or failing to show it, clears the cache
 * and triggers the next load.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.Date;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class AppOpenAdsManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String LOG_TAG = "AppOpenManager";
    // Null means no ad has loaded yet or the last one was used or dropped.
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final App myApplication;
    SharedPreferences preferences;
    private long interval;

    private Activity currentActivity;
    // Static, so it is shared by every instance; it becomes true only once the ad is on screen.
    private static boolean isShowingAd = false;

    // Epoch milliseconds of the last successful load; 0 before any load, which makes the ad count
    // as stale.
    private long loadTime = 0;

    public AppOpenAdsManager(App myApplication, long interval, SharedPreferences preferences) {
        this.myApplication = myApplication;
        this.preferences = preferences;
        this.interval = interval;
        myApplication.registerActivityLifecycleCallbacks(this);
        // ProcessLifecycleOwner sends ON_START when the app as a whole enters the foreground, not
        // on every activity change.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        Log.d(LOG_TAG, "initialized open ads");
    }

    public void destroy() {
    }

    public void reload() {
        // The cache must be cleared first, because fetchAd returns early while a fresh ad is held.
        appOpenAd = null;
        fetchAd();
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // While the VPN is inactive, this start neither shows nor loads an ad.
        if (VpnStatus.isVPNActive()) {
            showAdIfAvailable();
            Log.d(LOG_TAG, "onStart");
        }
    }


    public void fetchAd() {
        // Keeps a fresh cached ad instead of replacing it with a new load.
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(appOpenAd);
                appOpenAd = ad;
                // Stamps the load time for the 4-hour freshness check.
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        };
        AdRequest request = getAdRequest();
        AppOpenAd.load(this.myApplication, App.APP_OPEN, request, 1, loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    // Example with numHours 4: the limit is 14,400,000 ms, so an ad loaded 3 h ago (10,800,000 ms)
    // is fresh and one loaded 5 h ago is not.
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            // Counts eligible starts across launches; the count is stored before the decision
            // takes effect, so starts that are skipped still advance it.
            int adInterval = preferences.getInt("open_ad_interval", 0);

            // With interval 3, counts 0,1,2,3,... show on 0 and 3, so the first eligible start
            // shows and then every third one does.
            boolean shouldShow = adInterval % interval == 0;
            preferences.edit().putInt("open_ad_interval", ++adInterval).apply();
            if (!shouldShow)
                return;
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;
                            // Starts the next load straight away so a later foreground start can
                            // show an ad.
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // An ad that failed to show is dropped like a dismissed one, so the
                            // next start gets a fresh load instead of the same ad.
                            appOpenAd = null;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // isShowingAd becomes true only here, and the dismiss callback is the
                            // one that resets it.
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shows over the activity most recently recorded by the lifecycle callbacks below.
            appOpenAd.show(currentActivity);

        } else {
            // Reached while an ad is already on screen or when no fresh ad is cached; fetchAd
            // returns at once in the first case because the ad still counts as available.
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Started and resumed both record the activity, so the ad target follows whichever
        // activity came to the front last.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Clears the target when any activity is destroyed, including one that was not the current
        // activity.
        currentActivity = null;
    }
}
