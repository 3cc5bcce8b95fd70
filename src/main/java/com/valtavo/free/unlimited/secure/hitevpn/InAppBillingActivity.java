/*
 * Base activity that keeps one subscription, named and verified with values supplied by a
 * subclass, in step with the billing library. onCreate builds the client and connects, and once
 * setup succeeds it restores the subscribed flag from the subscriptions already owned. subscribe
 * queries the product details and launches the purchase flow, whose result comes back through
 * onPurchasesUpdated. Both paths accept a purchase only when its SKU matches, its state is
 * PURCHASED and its signature verifies; an unacknowledged purchase is acknowledged first and the
 * flag is set in that callback. The flag itself lives in App, and failures become toasts through
 * handleIabFailure.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.valtavo.free.unlimited.secure.hitevpn.util.Security;

import java.util.ArrayList;
import java.util.List;

public abstract class InAppBillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Created in onCreate and null before it, which is why subscribe and onPurchasesUpdated check
     * it first.
     */
    private BillingClient billingClient;

    public abstract String getIABPublicKey();

    public abstract String getSubscriptionSKU();

    /**
     * Rebuilds the public key from getIABPublicKey on every call and checks the purchase's
     * signature over its original JSON.
     */
    private boolean isSignatureValid(Purchase purchase) {
        return Security.verify(Security.generatePublicKey(getIABPublicKey()), purchase.getOriginalJson(), purchase.getSignature());
    }

    public void subscribe() {
        // With no client yet or a connection that is not ready, the user sees the
        // billing-unavailable message and no query is made.
        if (billingClient == null || !billingClient.isReady()) {
            handleIabFailure(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(getSubscriptionSKU());
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Asks for details of exactly one SKU, of the subscription type.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // The answer arrives asynchronously; if the activity is finishing by then,
                        // no purchase UI is launched.
                        if (isFinishing()) {
                            return;
                        }
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            handleIabFailure(billingResult.getResponseCode());
                            return;
                        }
                        // Takes the first entry because only one SKU was requested.
                        BillingFlowParams buildParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0))
                                .build();
                        // This code only tells whether the flow could start; the purchase outcome
                        // arrives later through onPurchasesUpdated, since this activity is the
                        // client's listener.
                        int responseCode2 = billingClient.launchBillingFlow(InAppBillingActivity.this, buildParams).getResponseCode();
                        if (responseCode2 != BillingClient.BillingResponseCode.OK) {
                            handleIabFailure(responseCode2);
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener set here routes every purchase update to onPurchasesUpdated; the library
        // requires pending purchases to be enabled when building the client.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Reads the subscriptions the user already owns so the stored flag matches
                    // them at every launch.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchasesResult.getPurchasesList() != null) {
                            for (Purchase element : purchasesResult.getPurchasesList()) {
                                if (element.getSku().equals(getSubscriptionSKU())
                                        && element.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && isSignatureValid(element)) {
                                    // Already acknowledged means the subscription is active now;
                                    // otherwise acknowledgePurchase sets the flag from its
                                    // callback.
                                    if (element.isAcknowledged()) {
                                        setSubscribed(true);
                                    } else {
                                        acknowledgePurchase(element);
                                    }
                                    // Stops at the first matching purchase, so the flag is not
                                    // cleared below.
                                    return;
                                }
                            }
                            // Reached only when the query succeeded with a non-null list and
                            // nothing matched; a failed query leaves the stored flag unchanged.
                            setSubscribed(false);
                        }
                    }
                } else {
                    handleIabFailure(billingResult.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only informs the user; afterwards isReady is false, so subscribe reports billing
                // unavailable.
                Toast.makeText(InAppBillingActivity.this, "Unable To Connect To Billing Service", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * Maps a response code to a toast; only the ERROR message shows the code, and any unlisted
     * code, such as SERVICE_TIMEOUT, gets the generic message.
     */
    private void handleIabFailure(int responseCode) {
        if (responseCode == BillingClient.BillingResponseCode.ERROR) {
            Toast.makeText(this, "Unknown error while trying to subscribe : " + responseCode, Toast.LENGTH_LONG).show();
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "Subscription Cancelled", Toast.LENGTH_LONG).show();
        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Toast.makeText(this, "Billing Unavailable. Please restart app and try again", Toast.LENGTH_LONG).show();
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(this, "You already own this item", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Error while trying to subscribe", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Updates that arrive while the client is missing or disconnected are ignored.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        // For example, USER_CANCELED shows "Subscription Cancelled" and leaves the flag unchanged.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            handleIabFailure(billingResult.getResponseCode());
            return;
        }
        // Same acceptance rules as the restore path in onCreate; the first match decides.
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(getSubscriptionSKU())
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && isSignatureValid(purchase)) {
                if (purchase.isAcknowledged()) {
                    setSubscribed(true);
                    Toast.makeText(InAppBillingActivity.this, "Purchase Done. Restart App To Load Pro", Toast.LENGTH_LONG).show();
                } else {
                    acknowledgePurchase(purchase);
                }
                return;
            }
        }
        // A successful update with no matching purchase clears the flag.
        setSubscribed(false);
    }

    /**
     * Reads the shared flag that setSubscribed writes.
     */
    protected boolean isSubscribed() {
        return App.isSubscribed();
    }

    protected void acknowledgePurchase(Purchase subscriptionPurchase) {
        // An already acknowledged purchase gets no request and no callback, so the flag is not
        // changed here in that case.
        if (!subscriptionPurchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(subscriptionPurchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // The flag is set only after the acknowledgement succeeds.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Toast.makeText(InAppBillingActivity.this, "Purchase Done. Restart App To Load Pro", Toast.LENGTH_LONG).show();
                        setSubscribed(true);
                    } else {
                        Toast.makeText(InAppBillingActivity.this, "Subscription Activation Failed. Please contact support", Toast.LENGTH_LONG).show();
                        handleIabFailure(billingResult.getResponseCode());
                    }
                }
            });
        }
    }

    protected void setSubscribed(boolean isSubscribed) {
        App.setSubscribed(isSubscribed);
    }
}
