/*
 * A single shared front end to a DiskCacheController for looking up and storing cache entries by
 * key. Each operation does nothing, or returns null or false, unless a controller has been
 * assigned and is enabled. Lookups and stores also require the controller to report ready.
 * getCachedFile checks the in-memory entries map first, then loads the entry from disk and adds it
 * to memory. storeEntry queues the data to the controller's writer only when the key has no
 * existing entry or only an expired one.
 */
package app.report;

import ads.AdLog;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.File;

public final class CacheStore {
    public static final CacheStore instance = new CacheStore();
    /**
     * Left null until assigned from outside; while it is null, isEnabled is false and every method
     * returns early.
     */
    public DiskCacheController controller;

    public final File getCachedFile(String key) {
        // An empty or null key returns null without touching the controller.
        if (TextUtils.isEmpty(key) || !isEnabled()) {
            return null;
        }

        File file = null;
        DiskCacheController cacheController = this.controller;
        if (cacheController.isReady()) {
            CacheEntries.CacheEntry entry = cacheController.entries.get(key);
            if (entry == null) {
                entry = cacheController.loadEntry(key);
                if (entry != null) {
                    cacheController.entries.put(key, entry);
                    // The stream is dropped from the loaded entry once it is cached, because
                    // lookups here only use its file.
                    entry.stream = null;
                    // Read back whatever the in-memory cache actually kept.
                    CacheEntries.CacheEntry cachedEntry = cacheController.entries.get(key);
                    if (cachedEntry != null) {
                        file = cachedEntry.file;
                    }
                } else {
                    AdLog.log(4, "i", "Cache entry hs not been found in DiskCache" + key);
                }
            } else {
                AdLog.log(4, "i", "Cache entry been found in FileCache " + key);
                file = entry.file;
            }
        }
        // Returns null when the controller is not ready, when the key is on neither tier, or when
        // the entries map does not return the entry after the put.
        return file;
    }

    /**
     * Returns true only when a new entry was queued; false covers disabled, null data, controller
     * not ready, and an unexpired entry already present.
     */
    public final boolean storeEntry(String key, long expiration, byte[] data) {
        if (!isEnabled()) {
            return false;
        }

        boolean storeNew = false;
        if (data != null) {
            CacheEntries.CacheEntry entry = new CacheEntries.CacheEntry();
            entry.key = key;
            entry.type = AssetTypes.getAssetType(key);
            entry.setStatus(1);
            entry.size = data.length;
            entry.time = System.currentTimeMillis();
            entry.expiry = expiration;
            entry.maxAge = Integer.MAX_VALUE;
            entry.file = null;
            // The entry carries the bytes as a stream with no file. The writer is handed the
            // entry, and file is left null here.
            entry.stream = new ByteArrayInputStream(data);

            DiskCacheController cacheController = this.controller;
            if (cacheController.isReady()) {
                CacheEntries.CacheEntry existingEntry = null;
                if (cacheController.contains(key)) {
                    existingEntry = cacheController.loadEntry(key);
                }

                // For example, if an entry is found and isExpired is true, its key is removed from
                // the index, the new entry is queued, and the result is true. If an entry is found
                // and not expired, nothing is written and the result is false.
                if (existingEntry == null || existingEntry.isExpired()) {
                    if (existingEntry != null && existingEntry.isExpired() && cacheController.isReady()) {
                        cacheController.index.remove(key);
                    }
                    entry.setStatus(2);
                    cacheController.writer.put(entry);
                    storeNew = true;
                } else {
                    entry.setStatus(4);
                    AdLog.log(4, "i", "Cache entry for key " + key + " exists");
                }
            }
        }

        return storeNew;
    }

    public CacheStore() {
        new SparseArray();
    }

    public final void setListener(Priority listener) {
        if (!isEnabled()) {
            return;
        }

        if (listener != null) {
            throw null;
        }
    }

    public final boolean isEnabled() {
        return this.controller != null && this.controller.enabled;
    }
}
