// Stand-in for the analytics SDK's text body serializer: the body as a UTF-8 string.
package app.report;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class ResponseParser implements Serializer<String> {
    @Override
    public void write(OutputStream outputStream, String value) {
        if (outputStream == null || value == null) {
            return;
        }
        try {
            outputStream.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String read(InputStream inputStream) {
        return inputStream == null ? null : new String(CommonUtils.readAllBytes(inputStream), StandardCharsets.UTF_8);
    }
}
