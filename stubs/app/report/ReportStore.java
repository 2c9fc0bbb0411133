// Stand-in for the analytics SDK's persisted-data store: keeps one object in the file it is
// given, written and read through the serializer its factory makes for its format.
package app.report;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReportStore<T> {
    public final File file;
    public final String name;
    public final Serializer<T> serializer;

    @SuppressWarnings("unchecked")
    public ReportStore(File file, String name, int format, ParserFactory<?> factory) {
        this.file = file;
        this.name = name;
        this.serializer = (Serializer<T>) factory.createParser(format);
    }

    /** The stored object, or null when the file is missing or unreadable. */
    public synchronized T load() {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return serializer.read(in);
        } catch (Exception e) {
            Log.w(name, "Cannot read " + file, e);
            return null;
        }
    }

    public synchronized void save(T value) {
        try (OutputStream out = new FileOutputStream(file)) {
            serializer.write(out, value);
        } catch (Exception e) {
            Log.w(name, "Cannot write " + file, e);
        }
    }
}
