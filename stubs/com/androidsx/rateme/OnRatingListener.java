// Stand-in for the RateMe dialog library (com.androidsx.rateme): plain local replacement, only the rating listener type. See README.
package com.androidsx.rateme;

import android.os.Parcelable;

/** Told how the user left the rating dialog; Parcelable so the dialog can keep it across restarts. */
public interface OnRatingListener extends Parcelable {
    enum RatingAction {
        HIGH_RATING_WENT_TO_GOOGLE_PLAY,
        HIGH_RATING,
        LOW_RATING,
        LOW_RATING_GAVE_FEEDBACK,
        LOW_RATING_REFUSED_TO_GIVE_FEEDBACK,
        DISMISSED_WITH_CROSS,
        DISMISSED_WITH_BACK_BUTTON
    }

    void onRating(RatingAction action, float rating);
}
