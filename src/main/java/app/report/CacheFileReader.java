/*
 * Reads two binary list formats from files through DataInputStream. In both, each entry is
 * preceded by a short marker, and a marker of 1 means another entry follows; any other value ends
 * the list. The entries file must also begin with an unsigned-short header equal to 46586, which
 * is checked before any item is read. Every exception, including a bad header, a truncated entry
 * or end of file, is caught. The caller then gets the entries read before the failure rather than
 * an error.
 */
package app.report;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CacheFileReader {
    public static List<StringRecord> readPageRecords(File file) {
        if (file == null || !file.exists()) {
            // A null or missing file gives an immutable empty list, so callers must not add to the
            // result.
            return Collections.emptyList();
        }
        StringRecord.StringRecordSerializer reader = new StringRecord.StringRecordSerializer();
        ArrayList<StringRecord> records = new ArrayList<>();
        DataInputStream din = null;
        FileInputStream in = null;
        
        try {
            in = new FileInputStream(file);
            din = new DataInputStream(in);
            
            // If the file ends right after an entry with no closing marker, readShort throws
            // EOFException. The catch below absorbs it and keeps every record already added.
            while (1 == din.readShort()) {
                StringRecord record = reader.read(din);
                records.add(record);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        } finally {
            CommonUtils.closeQuietly(din);
            CommonUtils.closeQuietly(in);
        }
        
        return records;
    }

    public static List<CacheItem> readEntries(File file) {
        if (file == null || !file.exists()) {
            return Collections.emptyList();
        }
        CacheItem.CacheItemReader reader = new CacheItem.CacheItemReader(new CacheRecord.CacheRecordReader());
        ArrayList<CacheItem> items = new ArrayList<>();
        DataInputStream din = null;
        FileInputStream in = null;
        
        try {
            in = new FileInputStream(file);
            din = new DataInputStream(in);
            
            // With a wrong header the throw goes to the catch before any item is added, so the
            // method returns an empty mutable list.
            if (46586 != din.readUnsignedShort()) {
                throw new IOException("Unexpected data format");
            }
            
            while (1 == din.readShort()) {
                CacheItem item = (CacheItem) reader.read(din);
                items.add(item);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        } finally {
            CommonUtils.closeQuietly(din);
            CommonUtils.closeQuietly(in);
        }
        
        return items;
    }
}
