// Stand-in for the native-ad SDK's media view (com.calrevel.nativead): a plain frame the placeholder ad
// fills with a solid colour. See README.
package com.calrevel.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MatrixNativeAdMediaView extends FrameLayout {
    public MatrixNativeAdMediaView(Context context) {
        super(context);
    }

    public MatrixNativeAdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
