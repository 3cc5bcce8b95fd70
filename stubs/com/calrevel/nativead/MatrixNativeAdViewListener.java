// Stand-in for the native-ad SDK's MatrixNativeAdViewListener (com.calrevel.nativead): told when the
// user taps a mapped ad view. See README.
package com.calrevel.nativead;

import android.view.View;

public interface MatrixNativeAdViewListener {
    void onAdViewClicked(View view);
}
