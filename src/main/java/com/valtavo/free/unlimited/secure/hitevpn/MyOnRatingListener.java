/*
 * Logs each rating the user gives, with the action that produced it, under a debug tag. It carries
 * no state, so it writes nothing to a Parcel and its creator rebuilds a fresh instance.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

class MyOnRatingListener implements com.androidsx.rateme.OnRatingListener {
    public static final String TAG = "MyOnRatingListener";

    @Override
    public void onRating(com.androidsx.rateme.OnRatingListener.RatingAction action, float rating) {
        Log.d(TAG, "Rating " + rating + ", after " + action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing because the class has no fields, and createFromParcel reads nothing back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator CREATOR = new RatingListenerCreator();
    static class RatingListenerCreator implements Parcelable.Creator<MyOnRatingListener> {

        @Override
        public MyOnRatingListener createFromParcel(Parcel source) {
            return new MyOnRatingListener();
        }

        @Override
        public MyOnRatingListener[] newArray(int size) {
            return new MyOnRatingListener[size];
        }
    }

}
