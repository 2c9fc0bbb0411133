// Stand-in for the analytics SDK's multimap: each key keeps a list of values.
package app.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MultiMap<K, V> {
    public final Map<K, List<V>> map = new HashMap<>();

    /** The live list of the key's values, or an empty list when it has none. */
    public List<V> get(K key) {
        List<V> list = map.get(key);
        return list != null ? list : Collections.<V>emptyList();
    }

    /** The key's list; a missing one is created when create is true, else null is returned. */
    public List<V> getList(K key, boolean create) {
        List<V> list = map.get(key);
        if (list == null && create) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    public void put(K key, V value) {
        getList(key, true).add(value);
    }

    /** Removes one value; a key left without values is dropped. */
    public boolean remove(K key, V value) {
        List<V> list = map.get(key);
        if (list == null) {
            return false;
        }
        boolean removed = list.remove(value);
        if (list.isEmpty()) {
            map.remove(key);
        }
        return removed;
    }

    public void removeKey(K key) {
        map.remove(key);
    }
}
