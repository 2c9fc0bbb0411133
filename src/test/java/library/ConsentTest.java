/*
 * Drives the consent flow against a local HTTP server that answers the geo check. setUp points
 * GeoCheckTask.geoCheckUrl at that server, builds a fresh CoreManager and AdConsentManager, and
 * registers the manager with Broadcaster. A consent update then runs the geo check, and its answer
 * decides whether listeners hear standard or limited. tearDown undoes every static change so that
 * no state carries over to the next test.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.report.AdConsentManager;
import app.report.Broadcaster;
import app.report.CoreManager;
import app.report.GeoCheckTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentTest {
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String[] answers;
    private final List<String> decisions = Collections.synchronizedList(new ArrayList<>());
    private CoreManager core;
    private AdConsentManager manager;
    private String defaultUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the URL below is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/eu", exchange -> {
            requests.add(exchange.getRequestMethod());
            // Each answer has the form "status body". The nth request gets the nth answer, and any
            // later request repeats the last one; with two answers, the first request gets index 0
            // and a third request would get index 1.
            String answer = answers[Math.min(requests.size(), answers.length) - 1];
            // Characters 0 to 2 are the status code, and the body starts after the space at index
            // 3.
            byte[] body = answer.substring(4).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        defaultUrl = GeoCheckTask.geoCheckUrl;
        GeoCheckTask.geoCheckUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/eu";
        core = CoreManager.init(RuntimeEnvironment.getApplication());
        // Clearing the singleton first makes getInstance build a new manager instead of reusing
        // one from an earlier test.
        AdConsentManager.instance = null;
        manager = AdConsentManager.getInstance();
        Broadcaster.listeners.add(manager);
        manager.listeners.add(new AdConsentManager.ConsentListener() {
            @Override
            public void onStandard() {
                decisions.add("standard");
            }

            @Override
            public void onLimited() {
                decisions.add("limited");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        GeoCheckTask.geoCheckUrl = defaultUrl;
        Broadcaster.listeners.remove(manager);
        AdConsentManager.instance = null;
        core.backgroundThread.quit();
        CoreManager.instance = null;
    }

    private void awaitDecision() {
        // The geo check goes over HTTP, so one idle may not be enough to reach a decision. The
        // loop keeps running the background looper until a listener records a decision or 10
        // seconds pass, and the final idle runs anything queued along with the decision.
        long end = System.currentTimeMillis() + 10000;
        while (decisions.isEmpty()) {
            shadowOf(core.backgroundThread.getLooper()).idle();
            assertTrue("no decision in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(core.backgroundThread.getLooper()).idle();
    }

    @Test
    public void consentUpdateRunsGeoCheckAndNonEuUserGetsStandardRequests() {
        answers = new String[] {"200 {\"result\":false}"};
        Broadcaster.listener.onUpdate(null);
        awaitDecision();

        assertEquals(List.of("standard"), decisions);
        assertEquals(List.of("POST"), requests);
        // The state value and request type are read straight from the manager once it has settled,
        // and its listener list is expected to be empty by then.
        assertEquals(3, manager.state);
        assertEquals(AdConsentManager.AdRequestType.STANDARD, manager.requestType);
        assertTrue(manager.listeners.isEmpty());
    }

    @Test
    public void geoCheckGivesUpAfterTwoFailedRequestsAndSettlesLimited() {
        // The first reply is not valid JSON and the second is a 500; after these two requests the
        // manager stops trying and settles on limited.
        answers = new String[] {"200 not json", "500 busy"};
        Broadcaster.listener.onUpdate(null);
        awaitDecision();

        assertEquals(List.of("limited"), decisions);
        assertEquals(2, requests.size());
        assertEquals(4, manager.state);
        assertEquals(AdConsentManager.AdRequestType.LIMITED, manager.requestType);
    }
}
