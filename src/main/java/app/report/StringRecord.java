/*
 * Wraps one string and serializes it with DataOutputStream.writeUTF and readUTF, which write a
 * two-byte byte length followed by modified UTF-8. The serializer wraps the caller's stream in
 * subclasses whose close does nothing, so the caller's stream is never closed by them. Several
 * records can therefore be read or written one after another on one stream, as CacheFileReader
 * does between its marker shorts. A null stream makes read return null and write do nothing, and
 * any IOException escapes unchecked.
 */
package app.report;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringRecord {
    public String value;

    public StringRecord(byte unused) {
    }

    public StringRecord() {
    }

    public StringRecord(String str) {
        this.value = str;
    }

    public static final class StringRecordSerializer implements Serializer<StringRecord> {

        public static final class NoCloseDataInputStream extends DataInputStream {
            public NoCloseDataInputStream(InputStream inputStream) {
                super(inputStream);
            }

            @Override
            public final void close() {
            }
        }

        public static final class NoCloseDataOutputStream extends DataOutputStream {
            public NoCloseDataOutputStream(OutputStream outputStream) {
                super(outputStream);
            }

            @Override
            public final void close() {
            }
        }

        @Override
        public final StringRecord read(InputStream inputStream) {
            try {
                if (inputStream == null) {
                    return null;
                }
                DataInputStream noCloseDataInputStream = new NoCloseDataInputStream(inputStream);
                StringRecord stringRecord = new StringRecord((byte) 0);
                // readUTF throws EOFException if the stream ends before the declared length, and
                // sneakyThrow passes it on unchecked.
                stringRecord.value = noCloseDataInputStream.readUTF();
                return stringRecord;
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public final void write(OutputStream outputStream, StringRecord stringRecord) {
            try {
                StringRecord record = stringRecord;
                if (outputStream == null || record == null) {
                    return;
                }
                DataOutputStream noCloseDataOutputStream = new NoCloseDataOutputStream(outputStream);
                // writeUTF rejects a string whose encoded form exceeds 65535 bytes with an
                // IOException, and a null value causes a NullPointerException.
                noCloseDataOutputStream.writeUTF(record.value);
                // Flushing passes the written bytes through to the caller's stream, because the
                // wrapper is not closed.
                noCloseDataOutputStream.flush();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
