// Stand-in for the native-ad SDK's MatrixNativeAd (com.calrevel.nativead): no ad network is reached;
// load() delivers a plain placeholder ad, mapView() puts its texts into the ad view and reports a tap on
// its call to action. See README.
package com.calrevel.nativead;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.calrevel.Channel;
import com.calrevel.channel.admob.AdMobNativeOptions;

public class MatrixNativeAd {
    public static final int ERROR_DISABLED = 20181214;

    private final Builder builder;

    private MatrixNativeAd(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        if (!builder.enabled || builder.adMobOptions == null || !builder.adMobOptions.enabled) {
            builder.listener.onAdFailedToLoad(null, Channel.ADMOB, "ads disabled for " + builder.placementName, ERROR_DISABLED);
            return;
        }
        builder.listener.onAdLoaded(new GenericNativeAd(Channel.ADMOB, "Placeholder ad",
                "A stand-in ad for " + builder.placementName, "Open"));
    }

    public void reload() {
        load();
    }

    public void mapView(final GenericNativeAd ad, final MatrixNativeAdView view) {
        view.adTitle.setText(ad.title);
        view.adBody.setText(ad.body);
        view.adCallToAction.setText(ad.callToAction);
        view.mediaView.setBackgroundColor(Color.LTGRAY);
        for (View v : new View[]{view.layoutAd, view.adTitle, view.adBody, view.adCallToAction, view.mediaView, view.layoutAdIcon}) {
            v.setVisibility(View.VISIBLE);
        }
        view.adCallToAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (view.adViewListener != null) {
                    view.adViewListener.onAdViewClicked(clicked);
                }
                builder.listener.onAdClicked(ad);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private boolean enabled;
        private String placementName;
        private AdMobNativeOptions adMobOptions;
        private MatrixNativeAdAbsListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setAdPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        public Builder setAdMobOptions(AdMobNativeOptions adMobOptions) {
            this.adMobOptions = adMobOptions;
            return this;
        }

        public Builder setListener(MatrixNativeAdAbsListener listener) {
            this.listener = listener;
            return this;
        }

        public MatrixNativeAd build() {
            return new MatrixNativeAd(this);
        }
    }
}
