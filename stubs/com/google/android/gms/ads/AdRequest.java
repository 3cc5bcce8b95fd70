// Stand-in for Google Mobile Ads (com.google.android.gms.ads): plain local replacement, shows a placeholder and no real ad. See README.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
        // Carries nothing: the stand-in has no targeting to pass on.
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
