/*
 * Turns the config store's entries into a map from each ConfigKey's numeric id to the bytes of its
 * string value.
 */
package app.report;

import android.annotation.SuppressLint;

import app.report.CoreManager;

import java.util.Iterator;
import java.util.Map;

public final class ConfigBytes
{

    @SuppressLint("UseSparseArrays")
    public static Map<Integer, byte[]> toByteMap()
    {
        Map<ConfigKey, String> sparsemap = CoreManager.getInstance().components.configStore.entries;
        // The map is sized to the entry count up front. If two keys share an id, the entry read
        // later replaces the earlier one.
        java.util.HashMap hashmap = new java.util.HashMap(sparsemap.size());
        Iterator<Map.Entry<ConfigKey, String>> iterator = sparsemap.entrySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            java.util.Map.Entry<ConfigKey,String> entry = iterator.next();
            // getBytes uses the platform default charset.
            hashmap.put(((ConfigKey)entry.getKey()).id, ((String)entry.getValue()).getBytes());
        } while(true);
        return hashmap;
    }
}
