/*
 * Keeps every ActivityController and ServiceController it builds in two static lists, so closeApp
 * can end them together as the OS would tear down the app between tests. runUntil is the pump the
 * other helpers share. Each pass idles the main looper for 50 ms, turns each service start the app
 * asked for into a created and started service, checks the condition, and sleeps 20 ms of real
 * time so the app's own threads move on. Tests call startServer once per class and closeApp around
 * each test.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.galrono.photovideomakerwithmusic.service.AppService;

import localserver.LocalServer;

/**
 * Plays the phone around the app under Robolectric: runs the local stand-in server, lets real
 * time pass for the app's threads while the main looper runs, and runs the services the app
 * starts, as the OS would.
 */
public final class AppHarness {
    /**
     * These lists are static and last across tests; only closeApp empties them.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();

    private AppHarness() {
    }

    /** Builds a screen as Robolectric does, and keeps it for closeApp to end. */
    public static <T extends Activity> ActivityController<T> screen(Class<T> type) {
        return screen(type, null);
    }

    public static <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        return controller;
    }

    /**
     * Ends what a test left running, as the OS does when the app closes: destroys every screen and
     * service built here, so that their onDestroy takes out their listeners, receivers and timers,
     * and ends the monitor threads. Left up, they would hear the next test's connection.
     */
    public static void closeApp() {
        // Screens close first, then services, then the monitor threads are stopped.
        screens.forEach(ActivityController::close);
        screens.clear();
        services.forEach(ServiceController::destroy);
        services.clear();
        stopMonitors();
    }

    public static void startServer() {
        try {
            LocalServer.start();
        } catch (Exception e) {
            // Wrapped unchecked so @BeforeClass methods need no throws clause; the cause keeps the
            // server's own error.
            throw new IllegalStateException("local server did not start", e);
        }
    }

    /** Runs the services the app asked to start since the last call. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService removes each intent it returns, so every start request is turned
        // into a service once, and the loop ends when none are queued.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                // Only explicit intents are expected, because the service class is loaded from the
                // component's class name.
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                // Every service gets flags 0 and start ID 1, whichever request it came from.
                services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets ms of real time pass, advancing the main looper's clock with it. */
    public static void runFor(long ms) {
        // The condition never holds, so this always runs the full time and its false result is
        // dropped.
        runUntil(() -> false, ms);
    }

    /**
     * Holds the service's screen as off, then waits until its monitor thread sleeps past its check
     * and the worker looper is idle: from then on the monitor posts no refresh.
     */
    public static boolean screenOff(AppService service) {
        // The thread is read before the broadcast, so the wait below follows the monitor running
        // at that moment.
        Thread monitor = service.monitorThread;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // TIMED_WAITING means the monitor is in a timed sleep or wait; the wait gives up after 2 s
        // of real time.
        boolean asleep = runUntil(() -> monitor.getState() == Thread.State.TIMED_WAITING, 2000);
        // Runs what the monitor posted to the worker looper before it slept, leaving that looper
        // idle.
        shadowOf(service.looper).idle();
        return asleep;
    }

    /**
     * Ends the monitor threads of every AppService run so far, which the harness starts anew for
     * each start request; left running, they would post notifications into later tests.
     */
    public static void stopMonitors() {
        // Clears the static flag, then interrupts every live MonitorThread found among all of the
        // JVM's threads.
        AppService.monitorRunning = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AppService.MonitorThread) {
                thread.interrupt();
            }
        }
    }

    /** Runs the phone until the condition holds; false if ms pass first. */
    public static boolean runUntil(BooleanSupplier condition, long ms) {
        // The deadline is in real time. Each pass advances the looper clock 50 ms but sleeps only
        // 20 ms, so looper time can run ahead: runFor(5500) makes at most 276 passes, or up to
        // 13.8 s of looper time.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            // The condition is checked after services run so it sees their effects, and a true
            // result returns even when the deadline has already passed.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports the wait as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
