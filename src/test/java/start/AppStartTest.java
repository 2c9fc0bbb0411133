/*
 * Runs one end-to-end start under Robolectric, with the local server started once for the class
 * and every screen closed after the test. The test waits for VpnManager's server list before it
 * builds the splash, because the country shown on the main screen is compared with the first
 * fetched server. It then lets the splash timer run and builds MainActivity from the intent the
 * splash started. Last, it reads the status text, the button label and the country off that screen
 * and checks them.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.activity.SplashActivity;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;
import com.galrono.photovideomakerwithmusic.view.VpnStatusView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.vpn.VpnManager;
import testsupport.AppHarness;

/**
 * The app's start as a user sees it, and the README's start command: the local server runs,
 * MyApplicationContext starts, the splash runs its timer and opens the main screen, which shows
 * the ready state and a country from the server list the app fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @After
    public void close() {
        AppHarness.closeApp();
    }

    @Test
    public void splashOpensMainScreenWithServerFromLocalServer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplicationContext);
        VpnManager manager = VpnManager.getInstance();
        // runUntil idles the main looper in 50 ms steps, runs any started services and sleeps 20
        // ms between checks, giving up after 15 s of real time.
        assertTrue("server list fetched",
                AppHarness.runUntil(() -> manager.serverConfig != null, 15000));

        SplashActivity splash = AppHarness.screen(SplashActivity.class).setup().get();
        // Each runUntil pass advances the looper clock by 50 ms, so this covers the splash timer,
        // which SplashTest fires with 5 s of looper time.
        AppHarness.runFor(5500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("splash opened the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must finish itself after the hand-off, or back would return to it.
        assertTrue(splash.isFinishing());

        // The screen is built from the intent the splash started, so it starts with whatever the
        // splash put in it.
        MainActivity main = AppHarness.screen(MainActivity.class, next).setup().get();
        // Lets work the main screen posted during setup run before its views are read.
        AppHarness.runFor(500);
        String status = ((TextView) main.findViewById(R.id.vpn_status_msg)).getText().toString();
        String country = VpnStatusView.countrySelectText.getText().toString();
        String button = main.statusView.connectButton.getText().toString();
        System.out.println("Main screen: status=\"" + status + "\" country=\"" + country
                + "\" button=\"" + button + "\"");

        assertEquals(main.getString(R.string.label_connect_ready), status);
        assertEquals(main.getString(R.string.op_connect), button);
        // The text only has to start with the country, so anything after the name still passes;
        // the first argument prints the actual text on failure.
        assertTrue(country, country.startsWith(manager.serverConfig.servers.get(0).country));
    }
}
