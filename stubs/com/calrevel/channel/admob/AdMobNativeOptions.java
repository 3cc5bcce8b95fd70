// Stand-in for the native-ad SDK's AdMob options (com.calrevel.channel.admob). See README.
package com.calrevel.channel.admob;

import java.util.ArrayList;
import java.util.List;

public class AdMobNativeOptions {
    public final String adUnitId;
    public final List<String> deviceList;
    public final boolean enabled;

    private AdMobNativeOptions(Builder builder) {
        adUnitId = builder.adUnitId;
        deviceList = builder.deviceList;
        enabled = builder.enabled;
    }

    public static class Builder {
        private String adUnitId;
        private List<String> deviceList = new ArrayList<>();
        private boolean enabled;

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setDeviceList(List<String> deviceList) {
            this.deviceList = deviceList;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AdMobNativeOptions build() {
            return new AdMobNativeOptions(this);
        }
    }
}
