// Stand-in for the ad SDK's stored ad-log session: its id, GUID and records.
package app.report;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public final class CacheItem {
    public long sessionId;
    public String adLogGuid;
    public List<CacheRecord> records = new ArrayList<>();

    /**
     * Format: session id, a flag for the GUID, the GUID when present, record count, then each
     * record through the record serializer.
     */
    public static final class CacheItemReader implements Serializer<CacheItem> {
        public final CacheRecord.CacheRecordReader recordReader;

        public CacheItemReader(CacheRecord.CacheRecordReader recordReader) {
            this.recordReader = recordReader;
        }

        @Override
        public void write(OutputStream outputStream, CacheItem item) {
            try {
                DataOutputStream out = new DataOutputStream(outputStream);
                out.writeLong(item.sessionId);
                out.writeBoolean(item.adLogGuid != null);
                if (item.adLogGuid != null) {
                    out.writeUTF(item.adLogGuid);
                }
                out.writeShort(item.records.size());
                out.flush();
                for (CacheRecord record : item.records) {
                    recordReader.write(outputStream, record);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public CacheItem read(InputStream inputStream) {
            try {
                DataInputStream in = new DataInputStream(inputStream);
                CacheItem item = new CacheItem();
                item.sessionId = in.readLong();
                item.adLogGuid = in.readBoolean() ? in.readUTF() : null;
                for (int count = in.readUnsignedShort(); count > 0; count--) {
                    item.records.add(recordReader.read(in));
                }
                return item;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
