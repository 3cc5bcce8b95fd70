// Stand-in for Google Play Billing (com.android.billingclient): plain local replacement, answers unpaid. See README.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String purchaseToken;
    private final int jsonPurchaseState;
    private final boolean acknowledged;

    /** Parses the purchase JSON; a malformed string throws JSONException. */
    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject object = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = object.optString("productId");
        this.purchaseToken = object.optString("purchaseToken");
        this.jsonPurchaseState = object.optInt("purchaseState", -1);
        this.acknowledged = object.optBoolean("acknowledged", false);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** In the JSON 0 means purchased and 2 or 4 pending; anything else is unspecified. */
    public int getPurchaseState() {
        // The library reads purchaseState 4 as pending and any other value as purchased. This stub
        // also treats 2 as pending, and gives unspecified for other values, including a missing
        // field.
        switch (jsonPurchaseState) {
            case 0:
                return PurchaseState.PURCHASED;
            case 2:
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this(BillingResult.newBuilder().setResponseCode(responseCode).build(), purchasesList);
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
