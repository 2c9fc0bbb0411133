// Stand-in for the ad SDK's file download: RetryTask checks the url with a HEAD request, then the
// body is fetched with a GET into the destination file and the listener is told the outcome.
package app.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DownloadRequest {
    public final String url;
    public final File destination;
    public final RequestListener listener;
    public boolean canceled;
    public boolean succeeded;

    public DownloadRequest(String url, File destination, RequestListener listener) {
        this.url = url;
        this.destination = destination;
        this.listener = listener;
    }

    public void start() {
        CoreManager.getInstance().postOnBackgroundHandler(new RetryTask(this));
    }

    public void finish() {
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    public interface RequestListener {
        void onComplete(DownloadRequest request);
    }

    /** A successful HEAD is followed by the GET; the GET's body goes to the destination. */
    public static final class RequestCallback implements HttpRequestMethod.RequestCallback {
        public final DownloadRequest request;

        public RequestCallback(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public void writeRequest(OutputStream outputStream) {
        }

        @Override
        public void readResponse(HttpRequestMethod http, InputStream inputStream) {
            if (http.requestMethod != HttpRequestMethod.Method.kGet || !http.isSuccessful()) {
                return;
            }
            try (OutputStream out = new FileOutputStream(request.destination)) {
                CommonUtils.copy(inputStream, out);
            } catch (IOException e) {
                http.exception = e;
            }
        }

        @Override
        public void onComplete(HttpRequestMethod http) {
            if (request.canceled) {
                return;
            }
            if (http.requestMethod == HttpRequestMethod.Method.kHead && http.isSuccessful()) {
                HttpRequestMethod get = new HttpRequestMethod();
                get.url = request.url;
                get.callback = this;
                RequestDispatcher.getInstance().dispatch(request, get);
                return;
            }
            request.succeeded = http.isSuccessful();
            request.finish();
        }
    }
}
