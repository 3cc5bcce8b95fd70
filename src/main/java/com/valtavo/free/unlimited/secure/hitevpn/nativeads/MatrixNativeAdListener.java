package com.valtavo.free.unlimited.secure.hitevpn.nativeads;

import android.util.Log;
import android.view.View;

import com.calrevel.nativead.MatrixNativeAdViewListener;
import com.valtavo.free.unlimited.secure.hitevpn.MainActivity;

import java.lang.ref.WeakReference;

/**
 * The view listener that DisconnectVPNDialog hands to its ad view. The activity is held weakly,
 * like the dialog holds it.
 */
public class MatrixNativeAdListener implements MatrixNativeAdViewListener {
    private final WeakReference<MainActivity> activityRef;

    public MatrixNativeAdListener(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onAdViewClicked(View view) {
        MainActivity activity = activityRef.get();
        Log.d("DisconnectVPNDialog", "ad tapped" + (activity == null || activity.isFinishing() ? " after the screen closed" : ""));
    }
}
