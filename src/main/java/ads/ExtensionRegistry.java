/*
 * Keeps extensions in a map keyed by an object-and-number pair, and hands out two lazily created
 * shared registries: an empty one and a full one built by RegistryFactory. Both getters read a
 * volatile field first and take the class lock only while it is still null. They check again under
 * the lock, so concurrent first callers end up with a single instance.
 */
package ads;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtensionRegistry {
    public static volatile ExtensionRegistry fullInstance;
    public static volatile ExtensionRegistry instance;
    public final Map<ObjectIntPair, MessageBase.Extension<?, ?>> extensionsByKey;
    public static final ExtensionRegistry EMPTY = new ExtensionRegistry(true);

    /**
     * Keys compare their object by identity, not equals, so two distinct but equal objects give
     * different keys; hashCode uses System.identityHashCode to match.
     */
    public static final class ObjectIntPair {
        public final Object object;
        public final int number;

        public ObjectIntPair(Object object, int index) {
            this.object = object;
            this.number = index;
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof ObjectIntPair)) {
                return false;
            }
            ObjectIntPair pair = (ObjectIntPair) obj;
            return object == pair.object && number == pair.number;
        }

        @Override
        public final int hashCode() {
            // For example, an identity hash of 2 and number 3 gives 2 * 65535 + 3 = 131073; larger
            // identity hashes wrap around in int arithmetic, which only changes the hash value.
            return System.identityHashCode(object) * 65535 + number;
        }
    }

    public static ExtensionRegistry getEmptyRegistry() {
        ExtensionRegistry registry = instance;
        if (registry != null) {
            return registry;
        }
        Class<ExtensionRegistry> cls;
        Object lock = cls = ExtensionRegistry.class;
        synchronized (lock) {
            registry = instance;
            if (registry == null) {
                // The shared empty registry is the EMPTY constant itself, whose map is immutable.
                registry = EMPTY;
                instance = registry;
            }
        }
        return registry;
    }

    public static ExtensionRegistry getFullRegistry() {
        Class<ExtensionRegistry> cls;
        ExtensionRegistry temp = fullInstance;
        if (temp != null) {
            return temp;
        }
        Object lock = cls = ExtensionRegistry.class;
        synchronized (lock) {
            temp = fullInstance;
            if (temp != null) {
                return temp;
            }
            temp = RegistryFactory.create(ExtensionRegistry.class);
            fullInstance = temp;
        }
        return temp;
    }

    public ExtensionRegistry() {
        extensionsByKey = new HashMap();
    }

    /**
     * Whatever the flag's value, this constructor installs an immutable empty map, so any attempt
     * to add to it throws UnsupportedOperationException.
     */
    public ExtensionRegistry(boolean isEmpty) {
        extensionsByKey = Collections.emptyMap();
    }
}
