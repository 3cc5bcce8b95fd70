// Stand-in for the native-ad SDK's Channel (com.calrevel): the ad networks it mediates. See README.
package com.calrevel;

public enum Channel {
    ADMOB
}
