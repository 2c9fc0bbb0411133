/*
 * Robolectric tests that each exercise one small SDK piece. The pieces are the network-state
 * receiver with the observer registry and core background thread, the countdown ring geometry, the
 * ad player view layouts, stopping the event dispatch thread, thread factory naming, extension
 * registry keys, and the bottom-sheet animator forwarding. Several pieces hold static singletons,
 * so tearDown clears them after every test. Tests that post work run it by idling the main looper
 * first and then the core background looper, before asserting.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import ads.ExtensionRegistry;
import app.bottomsheet.BottomSheetAnimatorListener;
import app.report.ActivityLifecycleEvent;
import app.report.AdPlayerView;
import app.report.AdViewHost;
import app.report.CacheEntries;
import app.report.CoreManager;
import app.report.CountdownView;
import app.report.EventDispatchThread;
import app.report.EventListener;
import app.report.NamedThreadFactory;
import app.report.NetworkStateEvent;
import app.report.NetworkStateReceiver;
import app.report.ObserverRegistry;
import app.report.RewardedPlayerView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPartsTest {
    /**
     * Quits the core background thread's looper before dropping the CoreManager instance, then
     * nulls the receiver and registry singletons as well, so each test starts from null statics
     * instead of objects tied to an earlier test's application.
     */
    @After
    public void tearDown() {
        if (CoreManager.instance != null) {
            CoreManager.instance.backgroundThread.quit();
            CoreManager.instance = null;
        }
        NetworkStateReceiver.instance = null;
        ObserverRegistry.instance = null;
    }

    /**
     * Sets a Wi-Fi NetworkInfo as the shadow ConnectivityManager's active network, CONNECTED or
     * DISCONNECTED in both its detailed and coarse state. Any code that reads the active network
     * then sees the chosen state. The subtype 0 and the availability flag true are the same in
     * both cases.
     */
    private static void setNetwork(Application app, boolean up) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void networkReceiverDispatchesOnlyChangesAndAssumesConnectedWithoutPermission() {
        Application app = RuntimeEnvironment.getApplication();
        CoreManager core = CoreManager.init(app);
        setNetwork(app, false);
        // The network is down and ACCESS_NETWORK_STATE is denied, yet a receiver built directly is
        // expected to report connected true and registered false. Without the permission it
        // assumes a connection and does not register.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        NetworkStateReceiver blind = new NetworkStateReceiver();
        assertTrue(blind.connected);
        assertFalse(blind.registered);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // With the permission granted, getInstance gives a receiver that reads the real down
        // state, so connected starts out false.
        NetworkStateReceiver receiver = NetworkStateReceiver.getInstance();
        assertFalse(receiver.connected);
        List<Boolean> events = new ArrayList<>();
        EventListener<NetworkStateEvent> listener = event -> events.add(event.connected);
        // The listener is keyed by the event's string name and records each connected flag it is
        // given.
        ObserverRegistry.getInstance().addObserver("com.flurry.android.sdk.NetworkStateEvent", listener);
        setNetwork(app, true);
        // Both broadcasts are sent with the network up. The first changes the state from false to
        // true and is dispatched. The second finds no change, so events is expected to end as
        // exactly [true].
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the two broadcasts. Idling the background looper
        // afterwards runs whatever they queued there, before the assertions read the results.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(core.backgroundThread.getLooper()).idle();
        assertTrue(receiver.connected);
        assertEquals(List.of(true), events);

        setNetwork(app, false);
        // A resumed-activity lifecycle event is a second trigger. With the network now down, the
        // receiver's flag is expected to drop to false, while the listener gets no second event
        // and the list stays at one entry.
        ActivityLifecycleEvent resumed = new ActivityLifecycleEvent();
        resumed.activityRef = new WeakReference<>(Robolectric.buildActivity(Activity.class).get());
        resumed.state = ActivityLifecycleEvent.LifecycleState.kResumed;
        ObserverRegistry.getInstance().dispatchEvent(resumed);
        shadowOf(core.backgroundThread.getLooper()).idle();
        assertFalse(receiver.connected);
        assertEquals(1, events.size());
    }

    @Test
    public void countdownRingFitsSmallerSideAndSweepsBackFromTop() {
        // The view is 100 wide and 60 tall. The ring radius is expected to be 30, half the smaller
        // side. The ring's shape drawable sits at layer 1 of the text's LayerDrawable background
        // and is 60 wide, twice the radius. With progressValue 36 and an update at 5, the arc
        // path's horizontal bounds are expected to run from padding to about 15, within half a
        // pixel.
        CountdownView view = new CountdownView(RuntimeEnvironment.getApplication(), 100, 60);
        view.progressValue = 36;
        CountdownView.updateRing(view, 5);

        assertEquals(30, view.radius);
        LayerDrawable background = (LayerDrawable) view.countdownText.getBackground();
        assertSame(view.shapeDrawable, background.getDrawable(1));
        assertEquals(60, view.shapeDrawable.getIntrinsicWidth());
        RectF bounds = new RectF();
        view.path.computeBounds(bounds, true);
        assertEquals(CountdownView.padding, bounds.left, 0.5f);
        assertEquals(15, bounds.right, 0.5f);
    }

    @Test
    public void playerViewsAreMadeAroundTheirPlaybackAndReportProgressFlags() {
        Context context = RuntimeEnvironment.getApplication();
        // A dynamic proxy answers every AdViewHost method with null, so the player views can be
        // built without a real host.
        AdViewHost host = (AdViewHost) Proxy.newProxyInstance(AdViewHost.class.getClassLoader(),
                new Class<?>[]{AdViewHost.class}, (proxy, method, args) -> null);
        // After initLayout the playback view's content view is expected as child 0. getViewParams
        // starts at 0 and reads 1 once a progress of 10 over 1 is reported for "video". The
        // rewarded variant is checked for the same layout and starting flag.
        AdPlayerView player = new AdPlayerView(context, host, null);
        player.initLayout();
        assertSame(player.playbackView.contentView, player.getChildAt(0));
        assertEquals(0, player.getViewParams());
        player.onVideoProgress("video", 10f, 1f);
        assertEquals(1, player.getViewParams());

        RewardedPlayerView rewarded = new RewardedPlayerView(context, host, null);
        rewarded.initLayout();
        assertSame(rewarded.playbackView.contentView, rewarded.getChildAt(0));
        assertEquals(0, rewarded.getViewParams());
    }

    @Test
    public void dispatchThreadEndsWhenStoppedAndInterruptedBetweenTakes() throws Exception {
        // The dispatch thread's queue is empty, so the thread waits on it. Setting stopped before
        // the interrupt lets the woken loop see the flag and end. The 2-second join bounds the
        // wait, and isAlive then shows whether the thread actually exited.
        CacheEntries entries = new CacheEntries(null);
        entries.running = false;
        EventDispatchThread thread = new EventDispatchThread(entries, new LinkedBlockingQueue<>());
        thread.start();
        thread.stopped = true;
        thread.interrupt();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void threadFactoryNamesThreadsAfterItsGroupAtLowPriority() {
        // Threads from the factory are expected to join the factory's group, to be named "net:"
        // followed by the thread id, and to run at MIN_PRIORITY.
        NamedThreadFactory factory = new NamedThreadFactory("net");
        Thread thread = factory.newThread(() -> { });
        assertSame(factory.group, thread.getThreadGroup());
        assertEquals("net:" + thread.getId(), thread.getName());
        assertEquals(Thread.MIN_PRIORITY, thread.getPriority());
    }

    @Test
    public void extensionKeysMatchByIdentityAndRegistriesAreShared() {
        // ObjectIntPair matches on the identity of its object and the value of its int. The same
        // String instance with 3 is equal and hashes alike. A new String with equal content, or
        // the int 4, is not equal.
        String field = "field";
        ExtensionRegistry.ObjectIntPair key = new ExtensionRegistry.ObjectIntPair(field, 3);
        ExtensionRegistry.ObjectIntPair same = new ExtensionRegistry.ObjectIntPair(field, 3);
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        assertNotEquals(key, new ExtensionRegistry.ObjectIntPair(new String(field), 3));
        assertNotEquals(key, new ExtensionRegistry.ObjectIntPair(field, 4));

        // getEmptyRegistry returns EMPTY. getFullRegistry returns one shared instance on every
        // call, and that instance is distinct from EMPTY.
        assertSame(ExtensionRegistry.EMPTY, ExtensionRegistry.getEmptyRegistry());
        ExtensionRegistry full = ExtensionRegistry.getFullRegistry();
        assertSame(full, ExtensionRegistry.getFullRegistry());
        assertNotSame(ExtensionRegistry.EMPTY, full);
    }

    @Test
    public void sheetAnimatorForwardsValueOnlyWhenListenerSet() {
        // The first update runs before behavior.j is set and must not throw. Once j is set, the
        // animator's value at fraction 1 is forwarded exactly once: 0.75, the end of ofFloat(0,
        // 0.75).
        BottomSheetBehavior behavior = new BottomSheetBehavior();
        BottomSheetAnimatorListener listener = new BottomSheetAnimatorListener(behavior);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.75f);
        animator.setCurrentFraction(1f);
        listener.onAnimationUpdate(animator);

        List<Float> offsets = new ArrayList<>();
        behavior.j = offsets::add;
        listener.onAnimationUpdate(animator);
        assertEquals(List.of(0.75f), offsets);
    }
}
