// Stand-in for the analytics SDK's serializer (also called RequestHandle): writes an object to a
// stream and reads it back.
package app.report;

import java.io.InputStream;
import java.io.OutputStream;

public interface Serializer<T> {
    void write(OutputStream outputStream, T value);

    T read(InputStream inputStream);
}
