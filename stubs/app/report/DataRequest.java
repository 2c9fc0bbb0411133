// Stand-in for the analytics SDK's list serializer: a count, then each element through the
// element serializer.
package app.report;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public final class DataRequest<T> implements Serializer<T> {
    public final Serializer<Object> element;

    @SuppressWarnings("unchecked")
    public DataRequest(Serializer<?> element) {
        this.element = (Serializer<Object>) element;
    }

    @Override
    public void write(OutputStream outputStream, T value) {
        if (outputStream == null || value == null) {
            return;
        }
        try {
            List<?> list = (List<?>) value;
            DataOutputStream out = new DataOutputStream(outputStream);
            out.writeInt(list.size());
            for (Object item : list) {
                element.write(out, item);
            }
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T read(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(inputStream);
            int count = in.readInt();
            List<Object> list = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                list.add(element.read(in));
            }
            return (T) list;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
