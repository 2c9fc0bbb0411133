/*
 * Tests ReportSender against a local HTTP server whose request path picks the reply. /ok gives 200
 * and records the User-Agent, /moved and /loop redirect, /nowhere gives 302 with no Location,
 * /flaky gives whatever flakyStatus holds, and any other path gives 500. Reports are added under
 * the sender's lock and sent through ReportManager.flush. The test then idles the background
 * looper until the queue and the core's adEvents reach the expected sizes. Saved reports are
 * checked through reportStore, and tearDown clears every singleton the sender touches.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.report.BeaconErrorTracker;
import app.report.CoreManager;
import app.report.NetworkStateReceiver;
import app.report.ObserverRegistry;
import app.report.ReportManager;
import app.report.ReportSender;
import app.report.ReportSnapshot;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportQueueTest {
    private HttpServer server;
    private String base;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    /**
     * Written on the server thread and read by the test thread, hence volatile.
     */
    private volatile String userAgent;
    /**
     * Starts at 500 so that /flaky fails until a test changes this value.
     */
    private volatile int flakyStatus = 500;
    private CoreManager core;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            int status = 500;
            if (path.equals("/ok")) {
                userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                status = 200;
            } else if (path.equals("/moved")) {
                exchange.getResponseHeaders().set("Location", "/ok");
                status = 302;
            } else if (path.equals("/loop")) {
                exchange.getResponseHeaders().set("Location", "/loop");
                status = 302;
            } else if (path.equals("/nowhere")) {
                status = 302;
            } else if (path.equals("/flaky")) {
                status = flakyStatus;
            }
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        core = CoreManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
        core.backgroundThread.quit();
        CoreManager.instance = null;
        NetworkStateReceiver.instance = null;
        ObserverRegistry.instance = null;
    }

    private ReportSnapshot report(String target, int maxSends) {
        ReportSnapshot report = new ReportSnapshot();
        report.adId = "ad1";
        report.eventName = "impression";
        // Paths that start with a slash are resolved against the server; anything else, such as a
        // market link, is used as given.
        report.url = target.startsWith("/") ? base + target : target;
        report.targetUrl = report.url;
        report.expiryTime = Long.MAX_VALUE;
        report.maxSends = maxSends;
        report.eventParams = new HashMap<>();
        // The failing-send test expects this value to appear as BeaconErrorTracker.lastErrorCode.
        report.eventParams.put("beacon_error_code", 7);
        return report;
    }

    private ReportSender newSender() {
        ReportSender sender = new ReportSender();
        // Running the looper once lets anything queued while the sender was built, such as
        // reloading saved reports, finish before the test adds reports of its own.
        await(() -> true);
        return sender;
    }

    private void queue(ReportSender sender, ReportSnapshot... reports) {
        // The sender's list is also used from the background thread, so additions take the same
        // lock that pending uses.
        synchronized (sender) {
            Collections.addAll(sender.reports, reports);
        }
        ReportManager.flush(sender);
    }

    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(core.backgroundThread.getLooper()).idle();
            synchronized (core) {
                // Holding the core's lock keeps adEvents from changing while the condition reads
                // it.
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private int pending(ReportSender sender) {
        synchronized (sender) {
            // While cursor is 0 or more a send is in progress and -1 is returned, so a wait never
            // matches a queue that is partway through a send.
            return sender.cursor < 0 ? sender.reports.size() : -1;
        }
    }

    private String response(int i) {
        return core.adEvents.get(i).params.get("response");
    }

    @Test
    public void sendsReportWithUserAgentAndDropsItOn2xx() {
        ReportSender sender = newSender();
        queue(sender, report("/ok", 3));
        await(() -> pending(sender) == 0 && core.adEvents.size() == 1);

        assertEquals("200", response(0));
        assertEquals(base + "/ok", core.adEvents.get(0).params.get("url"));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The agent string must begin with a fixed prefix followed by the app's package name.
        assertTrue(userAgent, userAgent.startsWith("YMobile/1.0 FlurrySDK/12.1.0 (" + pkg + "/"));
        assertTrue(sender.reportStore.load().isEmpty());
    }

    @Test
    public void followsRelativeRedirectOnSamePortAndFinishesRedirectWithoutLocation() {
        ReportSender sender = newSender();
        ReportSnapshot moved = report("/moved", 3);
        queue(sender, moved, report("/nowhere", 3));
        await(() -> pending(sender) == 0 && core.adEvents.size() == 2);

        assertEquals(List.of("/moved", "/ok", "/nowhere"), hits);
        // The relative Location /ok is resolved against the same host and port, and targetUrl is
        // updated to it. A redirect is not a failure, so attempts stays 0.
        assertEquals(base + "/ok", moved.targetUrl);
        assertEquals(0, moved.attempts);
        assertEquals("200", response(0));
        assertEquals("302", response(1));

        queue(sender, report("/loop", 3));
        await(() -> pending(sender) == 0 && core.adEvents.size() == 3);
        // A redirect back to the same path is followed up to the limit: the first request plus
        // MAX_REDIRECTS more. The report then finishes with the last 302.
        assertEquals(ReportSender.MAX_REDIRECTS + 1, Collections.frequency(hits, "/loop"));
        assertEquals("302", response(2));
    }

    @Test
    public void failedReportRetriesWithDoublingBackoffUntilSendLimit() {
        int beacons = BeaconErrorTracker.errorCount;
        ReportSender sender = newSender();
        ReportSnapshot failing = report("/fail", 2);
        ReportSnapshot market = report("market://details?id=x", 5);
        // Clearing its params removes beacon_error_code from the market report, so only the
        // failing report can raise the beacon count.
        market.eventParams.clear();
        queue(sender, failing, market);
        await(() -> pending(sender) == 1 && core.adEvents.size() == 2);

        assertEquals("500", response(0));
        // A non-HTTP URL never reaches the server and is logged with a response of -1.
        assertEquals("-1", response(1));
        assertEquals(beacons + 1, BeaconErrorTracker.errorCount);
        assertEquals(7, BeaconErrorTracker.lastErrorCode);
        // After the first failure the retry delay is 20000 ms, and the report is saved with one
        // attempt.
        assertEquals(20000L, sender.delayMs);
        ReportSnapshot saved = sender.reportStore.load().get(0);
        assertEquals(base + "/fail", saved.targetUrl);
        assertEquals(1, saved.attempts);

        // At 19900 ms the retry has not fired yet, so /fail has been hit only once. The next 100
        // ms reaches 20000 and sends it again.
        shadowOf(core.backgroundThread.getLooper()).idleFor(Duration.ofMillis(19900));
        assertEquals(1, Collections.frequency(hits, "/fail"));
        shadowOf(core.backgroundThread.getLooper()).idleFor(Duration.ofMillis(100));
        await(() -> pending(sender) == 1 && failing.attempts == 2);
        // The second failure doubles the delay to 40000 ms.
        assertEquals(40000L, sender.delayMs);

        shadowOf(core.backgroundThread.getLooper()).idleFor(Duration.ofMillis(40000));
        // The third send happens once 40000 ms pass, and with maxSends of 2 the report is then
        // dropped. The retries add no new adEvents entries, the delay returns to 10000 ms once the
        // queue is empty, and the store is cleared.
        await(() -> pending(sender) == 0);
        assertEquals(3, Collections.frequency(hits, "/fail"));
        assertEquals(2, core.adEvents.size());
        assertEquals(10000L, sender.delayMs);
        assertTrue(sender.reportStore.load().isEmpty());
    }

    @Test
    public void newSenderReloadsSavedReportAndSendsIt() {
        ReportSender first = newSender();
        queue(first, report("/flaky", 5));
        await(() -> pending(first) == 1 && core.adEvents.size() == 1);

        // The first sender left the failed report saved. A second sender, built after /flaky
        // starts returning 200, reloads that report and sends it, so /flaky is hit twice in total.
        flakyStatus = 200;
        ReportSender second = newSender();
        await(() -> pending(second) == 0 && core.adEvents.size() == 2);
        assertEquals("200", response(1));
        assertEquals(2, Collections.frequency(hits, "/flaky"));
        assertTrue(second.reportStore.load().isEmpty());
    }
}
