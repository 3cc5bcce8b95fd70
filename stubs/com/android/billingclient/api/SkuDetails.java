// Stand-in for Google Play Billing (com.android.billingclient): plain local replacement, answers unpaid. See README.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final String sku;
    private final String type;

    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.originalJson = json;
        // A missing productId or type gives an empty string here, where the library throws.
        this.sku = object.optString("productId");
        this.type = object.optString("type");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
