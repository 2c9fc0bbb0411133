/*
 * Opens and destroys the disconnect summary screen repeatedly. Each launch is classified by
 * whether a new dialog appeared or a new analytics event with the interstitial name was logged.
 * launch returns the counts, with dialogs at index 0 and ads at index 1. Twenty launches must see
 * both outcomes, and once rate_pref is stored as true, ten launches show no dialog.
 */
package connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galrono.photovideomakerwithmusic.activity.DisconnectInformationActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** After a session the summary asks for a rating about half of the time, else shows an ad. */
@RunWith(RobolectricTestRunner.class)
public class SessionSummaryTest {
    private int[] launch(int times) {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        int[] seen = new int[2];
        for (int i = 0; i < times; i++) {
            // Counts are taken before each launch, so only what that launch adds is compared.
            int dialogs = ShadowDialog.getShownDialogs().size();
            int ads = analytics.events.size();
            Robolectric.buildActivity(DisconnectInformationActivity.class).setup().destroy();
            boolean dialog = ShadowDialog.getShownDialogs().size() > dialogs;
            boolean ad = false;
            // Scans only the events logged since this launch began.
            for (int e = ads; e < analytics.events.size(); e++) {
                ad |= analytics.events.get(e).name.equals("ComIntr_show_math_cal_disconnAct");
            }
            // Exactly one of the two must happen on every launch, never both and never neither.
            assertTrue("one of the two", dialog != ad);
            seen[dialog ? 0 : 1]++;
        }
        return seen;
    }

    @Test
    public void rateDialogOrInterstitialUntilRated() {
        int[] seen = launch(20);
        assertTrue(seen[0] > 0 && seen[1] > 0);

        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).edit()
                .putBoolean("rate_pref", true).commit();
        assertEquals(0, launch(10)[0]);
    }
}
