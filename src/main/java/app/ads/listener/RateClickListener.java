/*
 * Handles the rate dialog's submit click. It stores rate_pref as true, opens the app's store page
 * only when RatingHolder.rating is above 3, then shows a thanks toast and dismisses the dialog.
 */
package app.ads.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

public final class RateClickListener implements View.OnClickListener {
    public final SharedPreferences.Editor prefsEditor;
    public final Context context;
    public final Dialog rateDialog;

    public RateClickListener(SharedPreferences.Editor prefsEditor, Context context, Dialog rateDialog) {
        this.prefsEditor = prefsEditor;
        this.context = context;
        this.rateDialog = rateDialog;
    }

    @Override
    public void onClick(View v) {
        prefsEditor.putBoolean("rate_pref", true);
        // apply writes asynchronously, so the click goes on without waiting for the preference to
        // be saved.
        prefsEditor.apply();
        double rating = RatingHolder.rating;

        // The rating is read from the shared RatingHolder, so with no change it is 3.5 and the
        // store opens; a choice of exactly 3 does not open it.
        if (rating > 3) {
            // The market URI needs an installed store app. Without one, the
            // ActivityNotFoundException falls back to the web page. In both branches context must
            // be an Activity, or the casts throw.
            try {
                String packageName = MyApplicationContext.instance.getPackageName();
                ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id="
                                + ((Activity) context).getPackageName())));
            }
        }

        Toast.makeText(context, "Thanks for Rating..", Toast.LENGTH_SHORT).show();
        rateDialog.dismiss();
    }
}
