/*
 * Shared static rating; it is 3.5 until RatingChangeListener stores a change.
 */
package app.ads.listener;

public class RatingHolder {
    public static float rating = 3.5f;
}
