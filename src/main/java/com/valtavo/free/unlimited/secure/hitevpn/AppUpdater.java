/*
 * Checks for a newer app version and offers it in a dialog. The check runs only when the Remote
 * Config string "github_update_enabled" equals "yes". It then downloads a JSON description on a
 * background thread and compares "latestVersionCode" with the build's version code on the UI
 * thread. A newer version is shown when forced or when it is not the version the user snoozed.
 * Forced updates get a dialog that cannot be cancelled and has no remind-later button. destroy
 * cancels a dialog that is still showing.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {
    private static final String UPDATE_CHECK_URL = "https://updates.example/delta-vpn/hitevpn-version.json";
    private MainActivity context;
    private SharedPreferences preferences;
    /**
     * Read once at construction; a later snooze writes only preferences, so this field keeps its
     * earlier value until a new AppUpdater is built.
     */
    private int snoozedVersionCode;
    /**
     * Holds the last dialog shown so destroy can cancel it.
     */
    private Dialog updateDialog;

    public AppUpdater(MainActivity context) {
        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        snoozedVersionCode = preferences.getInt("snoozedVersionCode", 0);
    }

    public void destroy() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.cancel();
        }
    }

    public void check() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig
                .getInstance();
        // Any value other than exactly "yes", including an empty one, skips the network check.
        String updateEnabled = firebaseRemoteConfig.getString("github_update_enabled");
        if (!updateEnabled.equals("yes")) {
            return;
        }
        try {
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... voids) {
                    try {
                        // Only an HTTP 200 response is parsed; other status codes, network errors
                        // and malformed JSON all end with null.
                        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(UPDATE_CHECK_URL)
                                .openConnection();
                        httpURLConnection.setRequestMethod("GET");

                        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String response = Utils.convertStreamToString(httpURLConnection.getInputStream());
                            return new JSONObject(response);
                        }
                    } catch (Exception e) {
                        Log.e("PowerVPN", "err", e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(JSONObject response) {
                    try {
                        if (response == null) {
                            return;
                        }
                        // A missing "latestVersionCode" throws; the catch below records it, and no
                        // dialog appears.
                        int latestVersionCode = response.getInt("latestVersionCode");
                        if (latestVersionCode > BuildConfig.VERSION_CODE) {
                            // "forceUpdate" must be present, while "force_repeat" is optional.
                            // Example with build version 13: latest 14 and snoozed 14 shows
                            // nothing unless forced or repeated, and latest 15 shows again.
                            if (response.getBoolean("forceUpdate") || (response.has("force_repeat") && response.getBoolean("force_repeat"))) {
                                showUpdateDialog(response);
                            } else if (snoozedVersionCode != response.getInt("latestVersionCode")) {
                                showUpdateDialog(response);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PowerVPN", "err", e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.e("PowerVPN", "err", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showUpdateDialog(JSONObject response) {
        try {
            String updateMessage = response.getString("updateMessage");
            boolean forceUpdate = response.getBoolean("forceUpdate");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context);

            // The title comes from "title" when the response has one; otherwise a required or
            // available string is chosen by forceUpdate.
            String title = response.has("title") ? response.getString("title") : forceUpdate ? context.getString(R.string.new_update_required) : context.getString(R.string.new_update_available);


            alertDialogBuilder
                    .setTitle(title)
                    .setMessage(updateMessage)
                    .setCancelable(!forceUpdate);
            // Buttons are shown when "show_buttons" is absent or true; with false the dialog has
            // no buttons at all.
            if (!response.has("show_buttons") || response.getBoolean("show_buttons")) {
                alertDialogBuilder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // A non-null, non-empty "updateIntent" is tried first, and "updateURL"
                            // is used when it is missing or no activity can handle it.
                            if (response.has("updateIntent") && !response.isNull("updateIntent") && !response.getString("updateIntent").isEmpty()) {
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getString("updateIntent"))));
                                } catch (ActivityNotFoundException anfe) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getString("updateURL"))));
                                }
                            } else {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getString("updateURL"))));
                            }
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
                // The remind-later choice exists only for updates that are not forced.
                if (!forceUpdate) {
                    alertDialogBuilder.setNegativeButton(R.string.remind_later,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // Storing the offered version makes later non-forced
                                        // checks skip it until a newer code is published.
                                        preferences.edit().putInt("snoozedVersionCode", response.getInt("latestVersionCode")).apply();
                                    } catch (Exception e) {
                                        //ignored
                                    }
                                }
                            });
                }
            }


            // create alert dialog
            updateDialog = alertDialogBuilder.show();
        } catch (Exception e) {
            Log.e("PowerVPN", "unable to fetch update", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


}
