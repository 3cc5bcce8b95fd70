// Stand-in for Google Play Billing (com.android.billingclient): plain local replacement, answers unpaid. See README.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
