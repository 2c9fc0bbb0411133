// Stand-in for the ad SDK's base of loaded ad content: its passback view, web view, context and
// response config; subclasses answer its signals.
package ads;

import android.view.View;

import java.util.Set;

public abstract class AdContent {
    public final View passback;
    public final AdWebView webView;
    public final ContentContext contentContext;
    public final ResponseConfig responseConfig;

    public AdContent(View passback, AdWebView webView, ContentContext contentContext, ResponseConfig responseConfig) {
        this.passback = passback;
        this.webView = webView;
        this.contentContext = contentContext;
        this.responseConfig = responseConfig;
    }

    public abstract SignalBundle getSignals(Set<ListenerEntry<SignalListener>> listeners);
}
