/*
 * Sets up the VPN application: it holds the ad unit ids as statics and caches the subscription
 * flag that is kept in default shared preferences. On create it records the application context.
 * In any process other than the main one it separates WebView data and initialises Firebase. It
 * then fetches Remote Config and creates an AppOpenAdsManager only when the fetched
 * "app_open_ads_interval" is non-zero and the user is not subscribed.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import de.blinkt.openvpn.core.ICSOpenVPNApplication;

public class App extends ICSOpenVPNApplication {
    public static String ON_CONNECT_AD_UNIT_ID = "YOUR_ON_CONNECT_AD_UNIT_ID";

    public static String NATIVE_SPLASH = "YOUR_NATIVE_SPLASH_AD_UNIT_ID";
    public static String NATIVE_BANNER_PREMIUM = "YOUR_NATIVE_BANNER_PREMIUM_AD_UNIT_ID";
    public static String NATIVE_DISCONNECT_DIALOG = "YOUR_NATIVE_DISCONNECT_DIALOG_AD_UNIT_ID";

    public static String APP_OPEN = "YOUR_APP_OPEN_AD_UNIT_ID";
    public static String MREC = "YOUR_MREC_AD_UNIT_ID";

    /**
     * Set in onCreate; isSubscribed and setSubscribed read preferences through it, so they depend
     * on onCreate having run first.
     */
    private static Context context;

    private static SubscriptionHolder subscription;

    AppOpenAdsManager appOpenAdsManager;

    /**
     * The first call reads "subscribed" (default false) into the cache, and later calls return the
     * cached value without reading preferences again.
     */
    public static boolean isSubscribed() {
        if (subscription == null) {
            subscription = new SubscriptionHolder();
            subscription.isSubscribed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("subscribed", false);
        }
        return subscription.isSubscribed;
    }

    /**
     * apply() writes asynchronously, so the cache is replaced at once and isSubscribed reflects
     * the new value right away; a null status throws when it is unboxed for putBoolean.
     */
    public static void setSubscribed(Boolean status) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("subscribed", status).apply();
        subscription = new SubscriptionHolder();
        subscription.isSubscribed = status;
    }

    /**
     * Finds this process's name by matching its pid against the running processes, and returns
     * null when no entry matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) return processInfo.processName;
        }
        return null;
    }

    private static class SubscriptionHolder {
        private boolean isSubscribed = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        String processName = getProcessName(this);
        // Any process whose name differs from the package name takes this branch, and so does a
        // null name.
        if (!getPackageName().equals(processName)) {
            // From API 28 one WebView data directory cannot be shared by several processes, so
            // each process gets a suffix based on its name.
            if (Build.VERSION.SDK_INT >= 28) {
                WebView.setDataDirectorySuffix(processName);
            }
            // Firebase is initialised explicitly from resources here because automatic
            // initialisation only covers the main process.
            FirebaseApp.initializeApp(this, FirebaseOptions.fromResource(this));
        }
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(config);
        remoteConfig.setDefaultsAsync(R.xml.default_firebase);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // An interval of 0 turns off app-open ads; if the fetch fails, no
                            // manager is created in this listener.
                            long interval = remoteConfig.getLong("app_open_ads_interval");
                            if (interval != 0 && !App.isSubscribed()) {
                                appOpenAdsManager = new AppOpenAdsManager(App.this, interval, PreferenceManager.getDefaultSharedPreferences(App.this));
                            }
                        }
                    }
                });
    }
}
