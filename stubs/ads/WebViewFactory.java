// Stand-in for the ad SDK's web view factory: makes a plain WebView in its context.
package ads;

import android.content.Context;
import android.webkit.WebView;

public class WebViewFactory {
    public final Context context;

    public WebViewFactory(Context context) {
        this.context = context;
    }

    public AdWebView create(Object config) throws WebViewCreationException {
        try {
            return new AdWebView(new WebView(context), false);
        } catch (RuntimeException e) {
            throw new WebViewCreationException(e);
        }
    }
}
