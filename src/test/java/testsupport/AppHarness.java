package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.galrono.photovideomakerwithmusic.service.AppService;

import localserver.LocalServer;

/**
 * Plays the phone around the app under Robolectric: runs the local stand-in server, lets real
 * time pass for the app's threads while the main looper runs, and runs the services the app
 * starts, as the OS would.
 */
public final class AppHarness {
    private AppHarness() {
    }

    public static void startServer() {
        try {
            LocalServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("local server did not start", e);
        }
    }

    /** Runs the services the app asked to start since the last call. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets ms of real time pass, advancing the main looper's clock with it. */
    public static void runFor(long ms) {
        runUntil(() -> false, ms);
    }

    /**
     * Holds the service's screen as off, then waits until its monitor thread sleeps past its check
     * and the worker looper is idle: from then on the monitor posts no refresh.
     */
    public static boolean screenOff(AppService service) {
        Thread monitor = service.monitorThread;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        boolean asleep = runUntil(() -> monitor.getState() == Thread.State.TIMED_WAITING, 2000);
        shadowOf(service.looper).idle();
        return asleep;
    }

    /**
     * Ends the monitor threads of every AppService run so far, which the harness starts anew for
     * each start request; left running, they would post notifications into later tests.
     */
    public static void stopMonitors() {
        AppService.monitorRunning = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AppService.MonitorThread) {
                thread.interrupt();
            }
        }
    }

    /** Runs the phone until the condition holds; false if ms pass first. */
    public static boolean runUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
