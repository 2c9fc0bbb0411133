// Stand-in for the ad SDK's asset cache controller (also called AssetCacheController): an
// in-memory map of entries in front of an index of entries written to files in its directory.
package app.report;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class DiskCacheController {
    public final File dir;
    public boolean enabled = true;
    /** Entries looked up recently, by key. */
    public final Map<String, CacheEntries.CacheEntry> entries = new HashMap<>();
    /** Entries written to disk, by key. */
    public final Map<String, CacheEntries.CacheEntry> index = new HashMap<>();
    public final CacheEntries writer = new CacheEntries(this);

    public DiskCacheController(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public boolean isReady() {
        return dir.isDirectory();
    }

    public boolean contains(String key) {
        return index.containsKey(key);
    }

    /** The indexed entry whose file is still on disk, else null. */
    public CacheEntries.CacheEntry loadEntry(String key) {
        CacheEntries.CacheEntry entry = index.get(key);
        return entry != null && entry.file != null && entry.file.exists() ? entry : null;
    }
}
