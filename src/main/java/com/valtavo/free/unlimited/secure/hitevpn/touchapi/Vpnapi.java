package com.valtavo.free.unlimited.secure.hitevpn.touchapi;

import android.content.Context;

import com.valtavo.free.unlimited.secure.hitevpn.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking client of the touch API; call it off the main thread.
 */
public class Vpnapi {
    private static final String API_URL = "https://touch.example/api/";

    private final Context context;

    public Vpnapi(Context context) {
        this.context = context;
    }

    /**
     * The countries the server offers, as a JSON array of {"country": code}.
     */
    public JSONArray getCountries() throws IOException, JSONException {
        return new JSONArray(get("countries"));
    }

    /**
     * A region's config object, the one VPNConfig.parse reads.
     */
    public JSONObject getRegionConfig(String code) throws IOException, JSONException {
        return new JSONObject(get("regions/" + code));
    }

    private String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(API_URL + path).openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", context.getPackageName());
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " for " + path);
        }
        return Utils.convertStreamToString(connection.getInputStream());
    }
}
