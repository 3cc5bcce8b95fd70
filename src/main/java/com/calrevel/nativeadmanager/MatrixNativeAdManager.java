/*
 * Creates a native ad manager for the current channel by loading that channel's manager and
 * options class names through reflection. It passes itself as the manager's listener, so load,
 * click and impression callbacks arrive here first. Each callback logs a suffixed event and then
 * forwards to the outer listener if one is set. `channel`, `options`, `ad`, `listener` and
 * `isAdLoaded` are inherited state; `getNativeAdList` reads the loaded manager's ads and wraps
 * each one with this manager's channel and placement name.
 */
package com.calrevel.nativeadmanager;

import android.content.Context;

import com.calrevel.CalreVelLogger;
import com.calrevel.MatrixAd;
import com.calrevel.nativead.GenericNativeAd;
import com.calrevel.nativead.MatrixNativeAd;
import com.calrevel.options.GenericOptions;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class MatrixNativeAdManager extends MatrixAd<GenericNativeManagerAd, MatrixNativeAdManagerListener> implements MatrixNativeAdManagerListener {

    private final String logTag = "MatrixNativeAdManager";

    private final String successSuffix = "_success";
    private final String clickSuffix = "_click";
    private final String impressSuffix = "_impress";
    private final String errorSuffix = "_error";

    private MatrixNativeAdManager(Builder builder) {
        super(builder);
    }

    @Override
    public GenericNativeManagerAd createAd() {
        try {
            // Any failure here, such as a missing class or no matching constructor, ends in the
            // catch below, which logs it and returns null.
            Class<?> classInstance = getContext().getClassLoader().loadClass(channel.getNativeManagerClassName());
            // The manager class must declare a constructor taking exactly (Context, the channel's
            // options class, MatrixNativeAdManagerListener), in that order.
            Constructor<?> constructor = classInstance.getDeclaredConstructor(Context.class, getContext().getClassLoader().loadClass(channel.getNativeManagerOptionsClassName()), MatrixNativeAdManagerListener.class);

            // No manager is built when the channel has no options entry, or when its entry maps to
            // null.
            if (options.containsKey(channel)) {
                GenericOptions ops = options.get(channel);
                if (ops == null) {
                    return null;
                }
                // Passing `this` as the listener routes the manager's callbacks through the onAd*
                // overrides below before they reach the outer listener.
                Object args[] = new Object[]{getContext(), ops, this};
                // Lets a non-public constructor be invoked as well.
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }
                return (GenericNativeManagerAd) constructor.newInstance(args);
            }
            else {
                return null;
            }
        } catch (Exception e) {

            CalreVelLogger.getInstance(getContext()).log(e);

            return null;
        }
    }

    @Override
    public String getEventPrefix(boolean defaultAd) {
        // A non-default ad gets the plain "nm_" prefix; a default ad puts the channel name first,
        // so a channel named "x" gives "x_nm_".
        if (!defaultAd) {
            return "nm_";
        }
        else {
            return channel.getName() + "_nm_";
        }
    }

    @Override
    public String getType() {
        return "nm";
    }

    public List<MatrixNativeAd> getNativeAdList() {
        List<MatrixNativeAd> adlist = new ArrayList<MatrixNativeAd>();
        // Requires a created `ad`, and each element must be a GenericNativeAd or the cast throws;
        // the list is read again on every pass.
        for (int i = 0; i < ad.getNativeAdList().size(); i++) {
            MatrixNativeAd matrixNativeAd = new MatrixNativeAd(getContext(), (GenericNativeAd) ad.getNativeAdList().get(i), getChannel());
            matrixNativeAd.setAdPlacementName(getAdPlacementName());
            adlist.add(matrixNativeAd);
        }
        return adlist;
    }

    @Override
    public void onAdClicked(GenericNativeManagerAd ad) {
        log(clickSuffix);
        if (listener != null) {
            listener.onAdClicked(ad);
        }
    }

    @Override
    public void onAdImpression(GenericNativeManagerAd ad) {
        log(impressSuffix);
        if (listener != null) {
            listener.onAdImpression(ad);
        }
    }

    @Override
    public void onAdLoaded(GenericNativeManagerAd ad) {
        // The loaded flag is set before logging and forwarding, so a listener that queries the
        // ad's state already sees it as loaded.
        isAdLoaded = true;
        log(successSuffix);
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    public static class Builder extends MatrixAd.Builder<MatrixNativeAdManager, MatrixNativeAdManager.Builder, MatrixNativeAdManagerListener> {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public MatrixNativeAdManager build() {
            return new MatrixNativeAdManager(this);
        }
    }
}
