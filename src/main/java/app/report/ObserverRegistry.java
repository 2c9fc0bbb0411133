/*
 * Keeps a two-way index between event names and weakly held listeners, and passes events on to
 * them. observersByKey maps each name to its listeners, and keysByObserver maps each listener back
 * to its names. Adds, removes and per-name removes change both maps inside the same synchronized
 * method. Stored listeners are wrapped in EqualityWeakReference, and lookups build a new wrapper
 * around the listener and compare it with the stored ones, so matching depends on that class's
 * equals. dispatchEvent gathers the live listeners while holding the lock, then posts one
 * background task per listener after releasing it.
 */
package app.report;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ObserverRegistry {
    public final MultiMap<String, EqualityWeakReference<EventListener<?>>> observersByKey = new MultiMap<>();
    public final MultiMap<EqualityWeakReference<EventListener<?>>, String> keysByObserver = new MultiMap<>();
    public static ObserverRegistry instance;

    public static synchronized ObserverRegistry getInstance() {
        ObserverRegistry observerRegistry;
        synchronized (ObserverRegistry.class) {
            if (instance == null) {
                instance = new ObserverRegistry();
            }
            observerRegistry = instance;
        }
        return observerRegistry;
    }

    public synchronized int countObservers(String eventName) {
        return TextUtils.isEmpty(eventName) ? 0 : this.observersByKey.get(eventName).size();
    }

    public synchronized void addObserver(String eventName, EventListener<?> eventListener) {
        if (!TextUtils.isEmpty(eventName) && eventListener != null) {
            EqualityWeakReference<EventListener<?>> equalityWeakReference = new EqualityWeakReference<>(eventListener);
            List<EqualityWeakReference<EventListener<?>>> list = this.observersByKey.getList(eventName, false);
            // A listener already stored under this name is not added again, so each name lists a
            // listener at most once and it gets at most one task per dispatch.
            if (!(list != null ? list.contains(equalityWeakReference) : false)) {
                this.observersByKey.put(eventName, equalityWeakReference);
                this.keysByObserver.put(equalityWeakReference, eventName);
            }
        }
    }

    public synchronized void removeObserver(EventListener<?> eventListener) {
        if (eventListener == null) {
            return;
        }
        EqualityWeakReference<EventListener<?>> equalityWeakReference = new EqualityWeakReference<>(eventListener);
        // Walks every name the listener was registered under and removes it from each name's list.
        // After that the reverse entry is dropped in one step.
        Iterator<String> it = this.keysByObserver.get(equalityWeakReference).iterator();
        while (it.hasNext()) {
            this.observersByKey.remove(it.next(), equalityWeakReference);
        }
        this.keysByObserver.removeKey(equalityWeakReference);
    }

    public synchronized void removeObserverForKey(String eventName, EventListener<?> eventListener) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Unlike removeObserver, this removes only the one pairing of name and listener, leaving
        // the listener's other names registered.
        EqualityWeakReference<EventListener<?>> equalityWeakReference = new EqualityWeakReference<>(eventListener);
        this.observersByKey.remove(eventName, equalityWeakReference);
        this.keysByObserver.remove(equalityWeakReference, eventName);
    }

    public final void dispatchEvent(BaseEvent baseEvent) {
        final String eventName = baseEvent.eventName;
        List<EventListener<?>> listeners;
        synchronized (this) {
            if (TextUtils.isEmpty(eventName)) {
                listeners = Collections.emptyList();
            } else {
                ArrayList<EventListener<?>> arrayList = new ArrayList<>();
                Iterator<EqualityWeakReference<EventListener<?>>> iterator = this.observersByKey.get(eventName).iterator();
                while (iterator.hasNext()) {
                    // A null from get means the listener was garbage-collected. Its reference is
                    // removed through the iterator, so dead entries are pruned only when their
                    // name is dispatched.
                    EventListener<?> eventListener = iterator.next().get();
                    if (eventListener == null) {
                        iterator.remove();
                    } else {
                        arrayList.add(eventListener);
                    }
                }
                listeners = arrayList;
            }
        }
        // Iterates the snapshot taken under the lock, so registration changes made while tasks are
        // being posted do not affect this dispatch.
        for (final EventListener listener : listeners) {
            CoreManager.getInstance().postOnBackgroundHandler(new SafeTask() {
                @Override
                public final void execute() {
                    listener.onEvent(baseEvent);
                }
            });
        }
    }
}
