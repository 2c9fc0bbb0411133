/*
 * Exercises the disk cache and the reading of report files. CacheStore.instance only stores and
 * finds entries once a DiskCacheController is attached. CacheFileReader parses records written
 * with DataOutputStream, CacheEntryMapper turns cache items into ad sessions, and the serializers
 * must share one stream. Each test writes its files in a JUnit temporary folder, and tearDown
 * detaches the controller because the store is a shared singleton.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.report.AdSession;
import app.report.ByteArraySerializer;
import app.report.CacheEntryMapper;
import app.report.CacheFileReader;
import app.report.CacheItem;
import app.report.CacheRecord;
import app.report.CacheStore;
import app.report.DiskCacheController;
import app.report.StringRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Without this, the next test would start with a controller whose folder TemporaryFolder
        // has already removed.
        CacheStore.instance.controller = null;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void cacheStoreKeepsUnexpiredEntryAndLooksItUpFromDisk() throws Exception {
        CacheStore store = CacheStore.instance;
        String key = "http://127.0.0.1/img/a.png";
        // With no controller attached, storing returns false and lookups return null instead of
        // throwing.
        assertFalse(store.storeEntry(key, Long.MAX_VALUE, bytes("one")));
        assertNull(store.getCachedFile(key));

        DiskCacheController controller = new DiskCacheController(folder.newFolder("cache"));
        store.controller = controller;
        assertTrue(store.storeEntry(key, Long.MAX_VALUE, bytes("one")));
        // The first entry never expires, so a second store for the same key is refused and the
        // file still holds "one".
        assertFalse(store.storeEntry(key, Long.MAX_VALUE, bytes("two")));
        File file = store.getCachedFile(key);
        assertEquals("one", read(file));
        assertTrue(controller.entries.containsKey(key));
        assertNull(store.getCachedFile("http://127.0.0.1/img/missing.png"));
        // An empty key finds nothing, just like a key that was never stored.
        assertNull(store.getCachedFile(""));

        String old = "http://127.0.0.1/img/old.png";
        // An expiry of 1 is long past, so the next store replaces the stale entry and the later
        // read sees "fresh".
        assertTrue(store.storeEntry(old, 1L, bytes("stale")));
        assertTrue(store.storeEntry(old, Long.MAX_VALUE, bytes("fresh")));
        assertEquals("fresh", read(store.getCachedFile(old)));
    }

    @Test
    public void pageRecordsAreReadUntilEndMarkerOrBrokenRecord() throws Exception {
        File file = folder.newFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // Each record is a short of 1 followed by a writeUTF string. A short of 0 ends the
            // list, so "after end" must not be read.
            out.writeShort(1);
            out.writeUTF("first");
            out.writeShort(1);
            out.writeUTF("second");
            out.writeShort(0);
            out.writeShort(1);
            out.writeUTF("after end");
        }
        List<StringRecord> records = CacheFileReader.readPageRecords(file);
        assertEquals(2, records.size());
        assertEquals("second", records.get(1).value);

        File broken = folder.newFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(broken))) {
            out.writeShort(1);
            out.writeUTF("whole");
            // This record claims a 40-byte string but only three bytes follow. The reader must
            // stop here and keep the one whole record before it.
            out.writeShort(1);
            out.writeShort(40);
            out.writeBytes("cut");
        }
        assertEquals(1, CacheFileReader.readPageRecords(broken).size());
        // A file that does not exist reads as an empty list, not an error.
        assertTrue(CacheFileReader.readPageRecords(new File(folder.getRoot(), "none")).isEmpty());
    }

    /**
     * Builds a record with a fixed time offset and one param, so the mapped event can be checked
     * field by field.
     */
    private static CacheRecord record(boolean valid, String type) {
        CacheRecord record = new CacheRecord();
        record.valid = valid;
        record.type = type;
        record.timeOffset = 15;
        record.params.put("unit", "banner");
        return record;
    }

    @Test
    public void entryFileIsCheckedAndSessionsKeepOnlyValidRecords() throws Exception {
        // CacheItemReader both reads and writes items; here it writes them in the format that
        // readEntries parses.
        CacheItem.CacheItemReader writer = new CacheItem.CacheItemReader(new CacheRecord.CacheRecordReader());
        CacheItem kept = new CacheItem();
        kept.sessionId = 7;
        kept.records.add(record(true, "click"));
        kept.records.add(record(false, "draft"));
        CacheItem dropped = new CacheItem();
        dropped.sessionId = 8;
        dropped.adLogGuid = "g";
        dropped.records.add(record(false, "draft"));

        File file = folder.newFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The file starts with this short, and every item after it is preceded by a short of
            // 1. The file at the end of the test starts with a different value and reads as empty.
            out.writeShort(46586);
            for (CacheItem item : new CacheItem[] {kept, dropped}) {
                out.writeShort(1);
                writer.write(out, item);
            }
        }
        List<CacheItem> items = CacheFileReader.readEntries(file);
        assertEquals(2, items.size());

        // Only records marked valid survive, and an item left with none, like dropped, yields no
        // session. Two items therefore map to one session holding one event.
        List<AdSession> sessions = CacheEntryMapper.convertEntries(items);
        assertEquals(1, sessions.size());
        AdSession session = sessions.get(0);
        assertEquals(7, session.sessionId);
        // kept never sets adLogGuid, and its session holds an empty string in that field.
        assertEquals("", session.adLogGUID);
        assertEquals(1, session.sdkAdEvents.size());
        assertEquals("click", session.sdkAdEvents.get(0).type);
        assertEquals(15, session.sdkAdEvents.get(0).timeOffset);
        assertEquals("banner", session.sdkAdEvents.get(0).params.get("unit"));
        // The event's params must be a separate map from the record's, so changing one leaves the
        // other alone.
        assertNotSame(items.get(0).records.get(0).params, session.sdkAdEvents.get(0).params);

        File other = folder.newFile();
        Files.write(other.toPath(), new byte[] {0, 1, 0, 1});
        assertTrue(CacheFileReader.readEntries(other).isEmpty());
    }

    @Test
    public void serializersRoundTripOnSharedStream() {
        StringRecord.StringRecordSerializer strings = new StringRecord.StringRecordSerializer();
        ByteArraySerializer raw = new ByteArraySerializer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        strings.write(out, new StringRecord("h\u00e9llo"));
        strings.write(out, new StringRecord(""));
        raw.write(out, bytes("tail bytes"));

        InputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals("h\u00e9llo", strings.read(in).value);
        assertEquals("", strings.read(in).value);
        assertEquals("tail bytes", new String(raw.read(in), StandardCharsets.UTF_8));
        // A null stream makes both readers return null.
        assertNull(raw.read(null));
        assertNull(strings.read(null));
    }
}
