// Stand-in for the analytics SDK's framing serializer: a length, then the payload the inner
// serializer writes and reads.
package app.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public final class WrappedSerializer<T> implements Serializer<T> {
    public final Serializer<T> inner;

    public WrappedSerializer(Serializer<T> inner) {
        this.inner = inner;
    }

    @Override
    public void write(OutputStream outputStream, T value) {
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            inner.write(payload, value);
            DataOutputStream out = new DataOutputStream(outputStream);
            out.writeInt(payload.size());
            payload.writeTo(out);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public T read(InputStream inputStream) {
        try {
            DataInputStream in = new DataInputStream(inputStream);
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            return inner.read(new ByteArrayInputStream(payload));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
