/*
 * Serializes a byte array by writing its bytes to the stream as they are and deserializes by
 * collecting the stream's contents into a new array. No length is written, so the stream itself
 * marks where the data ends. A null stream or a null array makes write do nothing, and a null
 * stream makes read return null. Any IOException from writing escapes as an unchecked throw
 * through sneakyThrow.
 */
package app.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArraySerializer implements Serializer<byte[]> {
    @Override
    public final void write(OutputStream outputStream, byte[] data) {
        try {
            byte[] bytes = data;
            if (outputStream == null || bytes == null) {
                return;
            }
            outputStream.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            // sneakyThrow itself throws the IOException; the throw keyword here only lets the
            // compiler accept that the method ends.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final byte[] read(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        CommonUtils.copy(inputStream, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
