// Stand-in for Google Mobile Ads (com.google.android.gms.ads): plain local replacement, shows a placeholder and no real ad. See README.
package com.google.android.gms.ads;

import android.util.Log;

public abstract class AdLoadCallback<T> {
    private static final String TAG = "AdLoadCallback";

    public void onAdLoaded(T ad) {
        Log.d(TAG, "onAdLoaded " + ad);
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d(TAG, "onAdFailedToLoad " + loadAdError);
    }
}
