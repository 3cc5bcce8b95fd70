/*
 * Fetches the server config list on a background thread with AsyncTask. doInBackground makes a GET
 * request to one fixed URL, reads the body into a string, passes it through
 * VPNSuperDecryptor.decrypt, and parses the result as a JSONObject. onPostExecute runs on the UI
 * thread and calls exactly one of the callback's methods: onLoaded with the object, or onFailure
 * when the result is null. A status other than 200 and any exception both produce null, so both
 * reach the callback as onFailure.
 */
package com.valtavo.free.unlimited.secure.hitevpn.vpnsup;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtavo.free.unlimited.secure.hitevpn.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ServerLoader {


    /**
     * Each call builds and runs a new task; callback must not be null, since onPostExecute calls
     * it without a check.
     */
    public static void getServerConfigs(onVpnSuperServerLoadedCallback callback) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            public JSONObject doInBackground(Void... params) {
                try {
                    URL url = new URL("https://servers.example/fast/master/fast_ALL.json");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Any status other than 200 returns null without reading the body.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();  //input stream
                        String response = Utils.convertStreamToString(inputStream);

                        // the server list is delivered encrypted
                        response = VPNSuperDecryptor.decrypt(response);

                        return new JSONObject(response);
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    Log.e("PowerVPN", "error ", e);
                    // The exception is reported to Crashlytics as well as logged, and the flow
                    // falls through to return null.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return null;
            }

            @Override
            public void onPostExecute(JSONObject result) {
                if (result != null) {
                    Log.d("PowerVPN", "loaded");
                    callback.onLoaded(result);
                } else {
                    callback.onFailure();
                }
            }

        };
        // AsyncTask requires execute to be called from the main thread.
        task.execute();
    }

    /**
     * Only one of these two methods is invoked per load, always on the UI thread.
     */
    public interface onVpnSuperServerLoadedCallback {
        void onFailure();

        void onLoaded(JSONObject result);
    }
}
