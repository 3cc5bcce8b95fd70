// Stand-in for the native-ad SDK's ad container view (com.calrevel.nativead): holds the views that
// MatrixNativeAd.mapView fills. See README.
package com.calrevel.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MatrixNativeAdView extends FrameLayout {
    View layoutAd;
    FrameLayout layoutAdIcon;
    FrameLayout layoutAdChoice;
    TextView adTitle;
    TextView adBody;
    TextView adCallToAction;
    MatrixNativeAdMediaView mediaView;
    MatrixNativeAdViewListener adViewListener;

    public MatrixNativeAdView(Context context) {
        super(context);
    }

    public MatrixNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutAd(View layoutAd) { this.layoutAd = layoutAd; }
    public void setLayoutAdIcon(FrameLayout layoutAdIcon) { this.layoutAdIcon = layoutAdIcon; }
    public void setLayoutAdChoice(FrameLayout layoutAdChoice) { this.layoutAdChoice = layoutAdChoice; }
    public void setAdTitle(TextView adTitle) { this.adTitle = adTitle; }
    public void setAdBody(TextView adBody) { this.adBody = adBody; }
    public void setAdCallToAction(TextView adCallToAction) { this.adCallToAction = adCallToAction; }
    public void setMediaView(MatrixNativeAdMediaView mediaView) { this.mediaView = mediaView; }
    public void setAdViewListener(MatrixNativeAdViewListener adViewListener) { this.adViewListener = adViewListener; }
}
