/*
 * Tests the rating dialog on the disconnect summary screen. rateDialog keeps the most recently
 * opened screen in summary, so later checks read the intents that screen started. restore closes
 * the app and resets the static default rating of 3.5 and the dismissed flag, which the tests
 * change.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RatingBar;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.DisconnectInformationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads.listener.RatingHolder;
import config.AdConfig;
import testsupport.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    DisconnectInformationActivity summary;

    @After
    public void restore() {
        AppHarness.closeApp();
        RatingHolder.rating = 3.5f;
        AdConfig.dialogDismissed = false;
    }

    /** The summary asks for a rating on about half of its openings; opens it until it does. */
    Dialog rateDialog() {
        // Tries up to 40 openings and resets the shadow dialog record before each one, so
        // getLatestDialog only sees that opening. It returns null if none shows the rating bar,
        // and a test uses that null to show a saved rating stops further prompts.
        for (int i = 0; i < 40; i++) {
            ShadowDialog.reset();
            summary = AppHarness.screen(DisconnectInformationActivity.class).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rate_bar) != null) {
                return dialog;
            }
        }
        return null;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0);
    }

    @Test
    public void highRatingOpensStoreAndIsNotAskedAgain() {
        Dialog dialog = rateDialog();
        assertNotNull(dialog);
        ((RatingBar) dialog.findViewById(R.id.rate_bar)).setRating(5f);
        dialog.findViewById(R.id.btn_ratenow).performClick();

        assertTrue(prefs().getBoolean("rate_pref", false));
        Intent store = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertEquals("Thanks for Rating..", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(rateDialog());
    }

    @Test
    public void defaultLowRatingAndCancel() {
        Dialog dialog = rateDialog();
        // The bar is left untouched here, so RatingHolder's static default decides the outcome.
        dialog.findViewById(R.id.btn_ratenow).performClick();
        assertNotNull("3.5 counts as above three", shadowOf(summary).getNextStartedActivity());

        // The preferences are cleared so the dialog can appear again. A rating of exactly 3 starts
        // no activity but still records rate_pref.
        prefs().edit().clear().commit();
        dialog = rateDialog();
        ((RatingBar) dialog.findViewById(R.id.rate_bar)).setRating(3f);
        dialog.findViewById(R.id.btn_ratenow).performClick();
        assertNull(shadowOf(summary).getNextStartedActivity());
        assertTrue(prefs().getBoolean("rate_pref", false));

        prefs().edit().clear().commit();
        dialog = rateDialog();
        // Cancel sets AdConfig.dialogDismissed and closes the dialog without recording rate_pref.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(AdConfig.dialogDismissed);
        assertFalse(dialog.isShowing());
        assertFalse(prefs().getBoolean("rate_pref", false));
    }
}
