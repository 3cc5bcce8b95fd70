// Stand-in for the native-ad SDK's GenericNativeAd (com.calrevel.nativead): one loaded ad's texts. See README.
package com.calrevel.nativead;

import com.calrevel.Channel;

public class GenericNativeAd {
    public final Channel channel;
    public final String title;
    public final String body;
    public final String callToAction;

    public GenericNativeAd(Channel channel, String title, String body, String callToAction) {
        this.channel = channel;
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
    }
}
