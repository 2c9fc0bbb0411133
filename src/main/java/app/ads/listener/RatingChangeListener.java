/*
 * Stores every rating bar change in RatingHolder.rating, where RateClickListener reads it, whether
 * or not the user made the change, and logs the bar's rating.
 */
package app.ads.listener;

import android.util.Log;
import android.widget.RatingBar;

public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Log.d("ssssss", "===" + ratingBar.getRating());

        RatingHolder.rating = rating;
    }
}
