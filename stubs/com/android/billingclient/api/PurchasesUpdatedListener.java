// Stand-in for Google Play Billing (com.android.billingclient): plain local replacement, answers unpaid. See README.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
