// Stand-in for the ad SDK's web view wrapper: the view, its message handlers, its client's
// listeners and its shown/ready/destroyed state. The ad engine behind it is not rebuilt.
package ads;

import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class AdWebView {
    public final View view;
    public final boolean recreatable;
    public final Map<String, RewardHandler> handlers = new HashMap<>();
    public final Client client = new Client();
    public boolean shown;
    public boolean ready;
    public boolean destroyed;
    public String baseUrl;
    public String data;

    public AdWebView(View view, boolean recreatable) {
        this.view = view;
        this.recreatable = recreatable;
    }

    public boolean isRecreatable() {
        return recreatable;
    }

    public void addHandler(String path, RewardHandler handler) {
        handlers.put(path, handler);
    }

    public View getView() {
        return view;
    }

    public Client getClient() {
        return client;
    }

    public void onReady() {
        ready = true;
    }

    public void loadContent(String baseUrl, String data, String historyUrl) {
        this.baseUrl = baseUrl;
        this.data = data;
        if (view instanceof WebView) {
            ((WebView) view).loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", historyUrl);
        }
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void destroy() {
        destroyed = true;
        if (view instanceof WebView) {
            ((WebView) view).destroy();
        }
    }

    public static final class Client {
        public WebViewLoadListener loadListener;
        public Runnable readyListener;

        public void setLoadListener(WebViewLoadListener loadListener) {
            this.loadListener = loadListener;
        }

        public void setReadyListener(Runnable readyListener) {
            this.readyListener = readyListener;
        }
    }
}
