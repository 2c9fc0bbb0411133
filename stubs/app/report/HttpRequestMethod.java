// Stand-in for the analytics SDK's HTTP request (also called HttpRequest and BaseHttpRequest): a
// task that runs one request over HttpURLConnection with its method, headers, timeout and
// redirect setting, and reports body and completion to its callback.
package app.report;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpRequestMethod extends SessionBase {
    public enum Method {
        kGet("GET"), kPost("POST"), kHead("HEAD");

        public final String name;

        Method(String name) {
            this.name = name;
        }
    }

    public interface RequestCallback {
        void writeRequest(OutputStream outputStream);

        void readResponse(HttpRequestMethod request, InputStream inputStream);

        void onComplete(HttpRequestMethod request);
    }

    public String url;
    public Method requestMethod = Method.kGet;
    /** Connect and read timeout in ms; 0 waits without limit. */
    public int timeout;
    public boolean followRedirects = true;
    public final MultiMap<String, String> requestHeaders = new MultiMap<>();
    public final MultiMap<String, String> responseHeaders = new MultiMap<>();
    public int responseCode = -1;
    public Exception exception;
    public boolean cancelled;
    public RequestCallback callback;
    public HttpURLConnection connection;

    public boolean isSuccessful() {
        return exception == null && responseCode >= 200 && responseCode < 300;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void execute() {
        try {
            if (cancelled) {
                return;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(requestMethod.name);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setInstanceFollowRedirects(followRedirects);
            for (Map.Entry<String, List<String>> header : requestHeaders.map.entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            if (requestMethod == Method.kPost) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    if (callback != null) {
                        callback.writeRequest(out);
                    }
                }
            }
            responseCode = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        responseHeaders.put(header.getKey(), value);
                    }
                }
            }
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try {
                    if (callback != null) {
                        callback.readResponse(this, in);
                    }
                } finally {
                    CommonUtils.closeQuietly(in);
                }
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (callback != null) {
                callback.onComplete(this);
            }
        }
    }
}
