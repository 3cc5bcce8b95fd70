/*
 * Fetches the Google Play install referrer, passes its utm_ parameters to HttpHelper.attribute,
 * and uses any key that call returns to set up the Kochava Tracker and replay the referrer into
 * Kochava's ReferralReceiver. The fetch starts from the constructor only while the "do_att"
 * preference is true, a network is connected and no other instance in the process is already
 * fetching. The static isWorking flag guards against that overlap. The tracker's attribution JSON
 * goes to HttpHelper.postAttributionLog together with the saved referrer, at most once per
 * "log_att" flag. Progress is kept in default shared preferences under "do_att", "log_att", "ref"
 * and "KochavaKey".
 */
package com.sollavik.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.ReferralReceiver;
import com.kochava.base.Tracker;

import org.json.JSONObject;

public class AttributionManager{
    /**
     * Set by initializeAttribution from its argument; the tracker itself is configured with the
     * key read from preferences, not with this field.
     */
    public static String koch_key;
    InstallReferrerClient referrerClient;
    Context context;
    SharedPreferences preferences;
    Handler handler;
    /**
     * Static, so it is shared by every instance in the process; it is set just before init() and
     * cleared only in the OK and FEATURE_NOT_SUPPORTED branches of the referrer callback.
     */
    private static boolean isWorking;
    public static final String KEY_UTM_SOURCE = "utm_source";
    public static final String KEY_UTM_CONTENT = "utm_content";
    public static final String KEY_UTM_CAMPAIGN = "utm_campaign";
    public static final String KEY_UTM_TERM = "utm_term";
    public static final String KEY_UTM_MEDIUM = "utm_medium";

    /**
     * The constructor runs first, so any referrer fetch has started before this checks for a saved
     * key. A key saved on an earlier launch configures the tracker at once and logs its current
     * attribution. On a first launch the key is null and only the fetch runs.
     */
    public static AttributionManager initializeAttribution(Application application, String koch_key){
        AttributionManager attributionManager  = new AttributionManager(application);
        String kochavaKey = attributionManager.getKochavaKey();
        if(kochavaKey!=null){
            Tracker.configure(new Tracker.Configuration(application.getApplicationContext())
                    .setAppGuid(kochavaKey));
            attributionManager.logAttribution(Tracker.getAttribution());
        }
        AttributionManager.koch_key = koch_key;
        return attributionManager;
    }
    public AttributionManager(final Context context){
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.handler = new Handler();
        // "do_att" defaults to true, so the fetch runs until setWorkDone stores false; with no
        // connected network nothing starts and the next construction tries again.
        if(preferences.getBoolean("do_att", true) && isNetworkAvailable(context) && !isWorking){
            isWorking = true;
            init();
        }
    }

    /**
     * Log the string attribution.
     *
     * @param attribution a JsonString
     */
    private void logAttribution(final String attribution) {
        // An empty string skips the whole block, so "log_att" stays true and a later non-empty
        // attribution can still be logged. Any non-empty one clears the flag even when JSON
        // parsing fails, so later calls do nothing.
        if (!attribution.isEmpty() && preferences.getBoolean("log_att", true)) {
            try {
                JSONObject jsonObject = new JSONObject(attribution);
                final String attValue = jsonObject.optString("attribution","");
                // optString returns "" when the key is absent, so only an explicit "false" value
                // is kept back; {"attribution":"false"} is not sent while {"campaign":"x"} is.
                if (!"false".equals(attValue)) {
                    // Log the Google Play referrer string together with the attribution.
                    HttpHelper.postAttributionLog(context, preferences.getString("ref", null), attribution);

                }
            } catch (Exception e) {
                Log.e("SollaVikCore", "err", e);
            }
            // don't want to see this again.
            preferences.edit().putBoolean("log_att", false).apply();
        }
    }
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
    public String getKochavaKey(){
        return preferences.getString("KochavaKey", null);
    }
    /**
     * Returns the part between the first and second "=" of the first element that contains type
     * anywhere in it and an "=" but does not end in "=". For example,
     * ["utm_source=google","utm_medium=cpc"] with "utm_medium" gives "cpc". It returns "" when
     * nothing matches.
     */
    public static String getData(String type, String[] data){
        for(String part : data){
            if(part.contains(type)){
                if(!part.endsWith("=") && part.contains("=")){
                    return part.split("=")[1];
                }
            }
        }
        return "";
    }
    private void setWorkDone(){
        preferences.edit().putBoolean("do_att", false).apply();
    }
    private void endConnection(){
        // The isReady check keeps a second call, or a call on a client that never connected, from
        // ending the connection again.
        if (referrerClient != null && referrerClient.isReady()){
            referrerClient.endConnection();
        }
    }
    /**
     * Set up the attribution fetch task.
     */
    public void init() {
        // A new client is built on each call; the result arrives asynchronously in the listener
        // below.
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        //Establish connection to Google Play.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Response codes other than these two leave isWorking true and "do_att" unchanged,
                // so no new fetch starts in this process, while a later process with a network
                // will try again.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // A RemoteException is no conclusive answer: the connection ends but
                            // the work is not marked done, so the next launch asks again.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            final String referrer = response.getInstallReferrer();
                            // Google Play may provide an empty String.
                            if (referrer != null && !referrer.equals("")) {
                                // Save it in shared preferences; we will use it after activating Kochava.
                                preferences.edit().putString("ref", referrer).apply();
                                callKochavaReferralReceiver(context, buildReferralIntent(referrer));
                            }
                            else{
                                // The empty-referrer path still falls through to setWorkDone, so
                                // an install with no referrer is never asked about again.
                                if(isDebuggable(context))
                                    Log.d("SollaVikCore", "no referrer url available");
                            }
                        }catch (RemoteException e){
                            endConnection();
                            isWorking = false;
                            break;
                        }
                        // End connection. Either way.
                        endConnection();
                        setWorkDone();
                        isWorking = false;
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        isWorking = false;
                        // An unsupported referrer service also marks the work done, so later
                        // launches skip the fetch.
                        setWorkDone();
                        break;
                }
            }
            // A disconnect is ignored: there is no reconnect, and isWorking keeps whatever value
            // it had.
            @Override
            public void onInstallReferrerServiceDisconnected() {}
        });
    }
    private static Intent buildReferralIntent(String referrer) {
        // Uses the same action and "referrer" extra that an install referrer broadcast carries, so
        // Kochava's ReferralReceiver can read it as if it had been broadcast.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // Placing the URL into the intent.
        intent.putExtra("referrer", referrer);
        return intent;
    }
    public static boolean isDebuggable(Context context){
        return ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
    }
    private void callKochavaReferralReceiver(final Context context, final Intent intent){
        String url = intent.getStringExtra("referrer");
        // A referrer such as "utm_source=google&utm_medium=cpc" splits into
        // ["utm_source=google","utm_medium=cpc"]; getData then yields "google" for source, "cpc"
        // for medium and "" for absent keys such as utm_term.
        String[] data = url.split("&");
        String source = getData(AttributionManager.KEY_UTM_SOURCE, data);                                   // utm_source
        String content = getData(AttributionManager.KEY_UTM_CONTENT, data);                                 // utm_content
        String campaign = getData(AttributionManager.KEY_UTM_CAMPAIGN, data);                               // utm_campaign
        String keyword = getData(AttributionManager.KEY_UTM_TERM, data);                                   // utm_term
        String medium = getData(AttributionManager.KEY_UTM_MEDIUM, data);                                  // utm_medium
        if(isDebuggable(context))
            Log.d("SollaVikCore", "url : "+intent.getStringExtra("referrer"));
        HttpHelper.attribute(
                context,
                "kochava",
                context.getPackageName(),
                source,
                keyword,
                content,
                campaign,
                medium,
                new HttpHelper.HttpCallback() {
                    @Override
                    public void report(boolean isSuccess, String key) {
                        // The caller marks the work done right after this call returns, whatever
                        // the outcome, so a failed or keyless response is not requested again by
                        // this class.
                        if(isSuccess && key!=null){
                            preferences.edit().putString("KochavaKey", key).apply();
                            // Every attribution update from the tracker goes to logAttribution,
                            // whose "log_att" flag lets only the first non-empty update through.
                            Tracker.configure(new Tracker.Configuration(context.getApplicationContext())
                                    .setAttributionUpdateListener(new AttributionUpdateListener() {
                                        @Override
                                        public void onAttributionUpdated(final String attribution) {
                                            try {
                                                logAttribution(attribution);
                                            } catch (Exception e) {
                                                Log.e("SollaVikCore", "err", e);
                                            }
                                        }
                                    })
                                    .setAppGuid(key));

                            // Runs 3000 ms later on the looper of the thread that constructed this
                            // instance, since the handler was created in the constructor with no
                            // explicit looper.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new ReferralReceiver().onReceive(context, intent);
                                }
                            }, 3000);
                        }
                    }
                }
        );
    }
}
