// Stand-in for Google Play Billing (com.android.billingclient): plain local replacement, answers unpaid. See README.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
