// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): plain local replacement, serves only the in-app defaults. See README.
// There is no config server behind it: a fetch succeeds and activates nothing, so the active
// values are always the defaults set with setDefaultsAsync.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
        // One shared instance, as getInstance() hands out.
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Accepted and logged; the stand-in never fetches, so the fetch interval changes nothing. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.d(TAG, "minimum fetch interval " + settings.getMinimumFetchIntervalInSeconds() + "s");
        return Tasks.forResult(null);
    }

    /**
     * Reads a <defaultsMap><entry><key/><value/></entry>...</defaultsMap> XML resource; its entries
     * replace any earlier defaults.
     */
    public Task<Void> setDefaultsAsync(int xmlResourceId) {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return Tasks.forException(new IllegalStateException("No application to read defaults from"));
        }
        Map<String, String> parsed;
        try (XmlResourceParser parser = context.getResources().getXml(xmlResourceId)) {
            parsed = readDefaultsMap(parser);
        } catch (Exception e) {
            Log.w(TAG, "Could not read defaults from resource " + xmlResourceId, e);
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /** An entry without a key is skipped; one without a value maps its key to "". */
    static Map<String, String> readDefaultsMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> parsed = new HashMap<>();
        String key = null;
        String value = "";
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                key = parser.nextText();
            } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                value = parser.nextText();
            } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                if (key != null) {
                    parsed.put(key, value);
                }
                key = null;
                value = "";
            }
        }
        return parsed;
    }

    /** Completes successfully with false: nothing new was fetched, so nothing was activated. */
    public Task<Boolean> fetchAndActivate() {
        Log.d(TAG, "fetchAndActivate: no config server, keeping the defaults");
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
