// Stand-in for the ad SDK's page-load listener of a reward web view: holds the attacher that put
// the view into the window, and the view.
package ads;

public final class WebViewLoadListener {
    public final ViewAttacher attacher;
    public final AdWebView webView;

    public WebViewLoadListener(ViewAttacher attacher, AdWebView webView) {
        this.attacher = attacher;
        this.webView = webView;
    }
}
