// Stand-in for Google Mobile Ads (com.google.android.gms.ads): plain local replacement, shows a placeholder and no real ad. See README.
package com.google.android.gms.ads;

import android.util.Log;

public abstract class FullScreenContentCallback {
    private static final String TAG = "FullScreenContentCallback";

    public void onAdDismissedFullScreenContent() {
        Log.d(TAG, "onAdDismissedFullScreenContent");
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d(TAG, "onAdFailedToShowFullScreenContent " + adError);
    }

    public void onAdShowedFullScreenContent() {
        Log.d(TAG, "onAdShowedFullScreenContent");
    }
}
