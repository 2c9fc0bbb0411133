// Stand-in for the ad SDK's stored ad-log record: one event of an ad session.
package app.report;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public final class CacheRecord {
    public boolean valid;
    public String type;
    public long timeOffset;
    public Map<String, String> params = new HashMap<>();

    /** Format: valid flag, type, time offset, parameter count, then each key and value. */
    public static final class CacheRecordReader implements Serializer<CacheRecord> {
        @Override
        public void write(OutputStream outputStream, CacheRecord record) {
            try {
                DataOutputStream out = new DataOutputStream(outputStream);
                out.writeBoolean(record.valid);
                out.writeUTF(record.type);
                out.writeLong(record.timeOffset);
                out.writeShort(record.params.size());
                for (Map.Entry<String, String> param : record.params.entrySet()) {
                    out.writeUTF(param.getKey());
                    out.writeUTF(param.getValue());
                }
                out.flush();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public CacheRecord read(InputStream inputStream) {
            try {
                DataInputStream in = new DataInputStream(inputStream);
                CacheRecord record = new CacheRecord();
                record.valid = in.readBoolean();
                record.type = in.readUTF();
                record.timeOffset = in.readLong();
                for (int count = in.readUnsignedShort(); count > 0; count--) {
                    record.params.put(in.readUTF(), in.readUTF());
                }
                return record;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
