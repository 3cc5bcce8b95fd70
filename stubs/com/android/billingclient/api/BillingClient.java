// Stand-in for Google Play Billing (com.android.billingclient): plain local replacement, answers unpaid. See README.
// It connects at once, lists any requested SKU, never charges and knows no purchase: every billing
// flow ends as if the user had cancelled it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingClient";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;
    // Bumped by endConnection, so a setup answer still queued from an earlier start is dropped.
    private volatile int connection;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is dropped here, while the library keeps it for its service connection.
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        final int started = connection;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started != connection) {
                    Log.d(TAG, "connection ended before setup finished");
                    return;
                }
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
        connection++;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        BillingResult billingResult = result(BillingResponseCode.OK, "");
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                // Each entry holds only productId and type, with no price or title such as the
                // library's entries carry.
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            billingResult = result(BillingResponseCode.ERROR, e.getMessage());
            details.clear();
        }
        final BillingResult answer = billingResult;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(answer, details);
            }
        });
    }

    /** The flow "starts", and then the user is reported to have cancelled it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow " + params.getSkuDetails() + ": the stand-in never charges");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener == null) {
                    Log.d(TAG, "no PurchasesUpdatedListener for the cancelled billing flow");
                    return;
                }
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "The stand-in never charges"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /** No purchase is ever known to the stand-in. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        Log.d(TAG, "acknowledgePurchase " + params.getPurchaseToken());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Answers OK for any token, without checking that a purchase has it.
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
            }
        });
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // Builds with any listener, even null, whether or not enablePendingPurchases was
            // called; the library's build throws in both cases.
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
