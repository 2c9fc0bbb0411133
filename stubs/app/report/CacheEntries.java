// Stand-in for the ad SDK's asset cache writer: an entry put to it has its data written to a
// file in the controller's directory and is added to the controller's index.
package app.report;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CacheEntries {
    public final DiskCacheController controller;
    public boolean running = true;

    public CacheEntries(DiskCacheController controller) {
        this.controller = controller;
    }

    public boolean isRunning() {
        return running;
    }

    public void put(CacheEntry entry) {
        entry.target = new File(controller.dir, Long.toHexString(CommonUtils.hashString(entry.key)));
        dispatch(entry.target, entry);
    }

    /** Writes the entry's data to the target file; on success the entry points at that file. */
    public void dispatch(File target, CacheEntry entry) {
        try (OutputStream out = new FileOutputStream(target)) {
            CommonUtils.copy(entry.stream, out);
        } catch (IOException e) {
            Log.w("CacheEntries", "Cannot write " + target, e);
            return;
        }
        entry.file = target;
        entry.stream = null;
        controller.index.put(entry.key, entry);
    }

    public static final class CacheEntry {
        public String key;
        public int type;
        /** 1 created, 2 queued, 3 being written, 4 an unexpired entry already existed. */
        public int status;
        public long size;
        /** When it was made, in ms. */
        public long time;
        /** When it expires, in ms. */
        public long expiry;
        /** Longest age in ms. */
        public int maxAge;
        public File file;
        public File target;
        public InputStream stream;

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isExpired() {
            long now = System.currentTimeMillis();
            return now > expiry || now - time > maxAge;
        }
    }
}
