// Stand-in for the native-ad SDK's MatrixNativeAdAbsListener (com.calrevel.nativead): ad events, each
// logged by default. See README.
package com.calrevel.nativead;

import android.util.Log;

import com.calrevel.Channel;

public abstract class MatrixNativeAdAbsListener {
    private static final String TAG = "NativeAdStandIn";

    public void onAdLoaded(GenericNativeAd ad) {
        Log.d(TAG, "loaded " + ad.title);
    }

    public void onAdFailedToLoad(GenericNativeAd ad, Channel channel, String message, int code) {
        Log.d(TAG, "failed on " + channel + ": " + message + " (" + code + ")");
    }

    public void onAdClicked(GenericNativeAd ad) {
        Log.d(TAG, "clicked " + ad.title);
    }
}
