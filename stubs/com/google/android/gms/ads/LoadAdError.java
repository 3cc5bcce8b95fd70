// Stand-in for Google Mobile Ads (com.google.android.gms.ads): plain local replacement, shows a placeholder and no real ad. See README.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
