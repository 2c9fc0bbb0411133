/*
 * Tests event delivery through ObserverRegistry and change notifications from ObservableStore. The
 * registry delivers events on the CoreManager background thread, so dispatch idles that looper
 * after each event before the test reads the collected strings, and got is a synchronized list for
 * the same reason. tearDown stops the thread and clears the singleton so each test gets a fresh
 * CoreManager.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.lang.ref.WeakReference;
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

import app.report.BaseEvent;
import app.report.CoreManager;
import app.report.EventListener;
import app.report.ObservableStore;
import app.report.ObserverRegistry;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObserverTest {
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());
    private CoreManager core;

    @Before
    public void setUp() {
        core = CoreManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        core.backgroundThread.quit();
        CoreManager.instance = null;
    }

    private EventListener<BaseEvent> listener(String name) {
        // Records each delivery as "name:event", so the test can check order and receiver
        // together.
        return event -> got.add(name + ":" + event.eventName);
    }

    private void dispatch(ObserverRegistry registry, String eventName) {
        registry.dispatchEvent(new BaseEvent(eventName));
        shadowOf(core.backgroundThread.getLooper()).idle();
    }

    @Test
    public void listenersJoinOnceAndLeaveByNameOrEverywhere() {
        ObserverRegistry registry = new ObserverRegistry();
        EventListener<BaseEvent> a = listener("a");
        EventListener<BaseEvent> b = listener("b");
        registry.addObserver("x", a);
        // Adding the same listener under the same key twice counts only once, and the empty key is
        // ignored. Key x therefore ends with two observers, a and b.
        registry.addObserver("x", a);
        registry.addObserver("y", a);
        registry.addObserver("x", b);
        registry.addObserver("", b);
        assertEquals(2, registry.countObservers("x"));

        dispatch(registry, "x");
        // Listeners are called in the order they were added.
        assertEquals(List.of("a:x", "b:x"), got);

        registry.removeObserverForKey("x", b);
        dispatch(registry, "x");
        assertEquals(List.of("a:x", "b:x", "a:x"), got);

        // removeObserver drops a under every key, so none of the later dispatches reach anyone and
        // got stays at three entries. b's registration under the empty key delivers nothing
        // either.
        registry.removeObserver(a);
        dispatch(registry, "x");
        dispatch(registry, "y");
        dispatch(registry, "");
        assertEquals(3, got.size());
        assertEquals(0, registry.countObservers("y"));
    }

    @Test
    public void collectedListenerIsPrunedOnDispatch() {
        ObserverRegistry registry = new ObserverRegistry();
        EventListener<BaseEvent> gone = listener("gone");
        // The weak reference only watches the listener. Once the local variable is cleared, the
        // registry is the only remaining holder.
        WeakReference<EventListener<BaseEvent>> ref = new WeakReference<>(gone);
        registry.addObserver("x", gone);
        gone = null;
        // A single System.gc call need not collect the listener, so up to 50 are requested,
        // stopping as soon as it is gone.
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
        }
        assertNull(ref.get());
        // The collected entry still counts until a dispatch finds it cleared and removes it, and
        // it delivers nothing.
        assertEquals(1, registry.countObservers("x"));

        dispatch(registry, "x");
        assertEquals(0, registry.countObservers("x"));
        assertTrue(got.isEmpty());
    }

    @Test
    public void storeNotifiesOnlyRealChangesAndNullRemoves() {
        ObservableStore store = new ObservableStore();
        ObservableStore.ValueListener listener = (name, data) -> got.add(name + "=" + data);
        store.addListener("k", listener);
        // Unlike the registry, the store keeps both registrations, so every change notifies this
        // listener twice.
        store.addListener("k", listener);
        store.addListener("", listener);

        store.setValue("k", "v");
        // An equal string is not a change, so this call notifies no one and got holds only the two
        // entries from the first call.
        store.setValue("k", new String("v"));
        assertEquals(List.of("k=v", "k=v"), got);

        // Setting null removes the key and notifies twice more, with "k=null" as the fourth entry.
        // A second null, and any use of the empty key, then change nothing.
        store.setValue("k", null);
        assertEquals(4, got.size());
        assertEquals("k=null", got.get(3));
        assertTrue(store.values.isEmpty());
        store.setValue("k", null);
        store.setValue("", "v");
        assertEquals(4, got.size());
        assertNull(store.getValue(""));
    }
}
