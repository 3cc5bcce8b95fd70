package com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtavo.free.unlimited.secure.hitevpn.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Client of the master servers' list.
 */
public class Api {
    /**
     * The master servers' CA certificate, which also keys their encrypted fields (ServerUtils).
     */
    public static final String CERTIFICATE = "YOUR_MASTER_SERVERS_CA_CERTIFICATE";

    private static final String SERVER_LIST_URL = "https://master.example/api/servers.json";

    private final Context context;

    public Api(Context context) {
        this.context = context;
    }

    /**
     * Fetches the server JSON array off the main thread. The callback runs on that background
     * thread: onLoaded with the array, or onFailure on a non-200 answer, a network error or bad JSON.
     */
    public void getServerList(final onVPNCountriesLoaded callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray servers = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_LIST_URL).openConnection();
                    connection.setRequestMethod("GET");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        servers = new JSONArray(Utils.convertStreamToString(connection.getInputStream()));
                    }
                } catch (Exception e) {
                    Log.e("PowerVPN", "server list of " + context.getPackageName(), e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                if (servers != null) {
                    callback.onLoaded(servers);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public interface onVPNCountriesLoaded {
        void onLoaded(JSONArray servers);

        void onFailure();
    }
}
