/*
 * WebView subclass that keeps a flag for whether the MRAID JavaScript environment has been set up,
 * and the current ad frame. The private getters read format, binding, content and display from
 * that frame's fields.
 */
package app.report;

import android.annotation.SuppressLint;
import android.webkit.WebView;

@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class MraidWebView extends WebView
{
    // Synchronized, so a write from one thread is visible to any reader that takes the same lock.
    public synchronized void setMraidJsEnvInitialized(boolean flag)
    {
        this.mraidJsEnvInitialized = flag;
    }

    public void setMraidButtonVisibility(boolean flag)
    {
    }

    private String getCurrentFormat()
    {
        // Format comes from the frame's nested data object, while the other three getters read
        // fields on the frame itself.
        return getCurrentAdFrame().data.format;
    }

    private int getCurrentBinding()
    {
        return getCurrentAdFrame().count;
    }

    private String getCurrentContent()
    {
        return getCurrentAdFrame().key;
    }

    private String getCurrentDisplay()
    {
        return getCurrentAdFrame().name;
    }

    // Returns adFrame as it is, so every getter depends on it having been set first.
    private CacheInfo getCurrentAdFrame()
    {
        return adFrame;
    }

    public void setMraidListener(MraidListener mraidlistener)
    {
        throw null;
    }

    public MraidListener getMraidListener()
    {
        throw null;
    }
    
    public WebView getfWebView() {
    	return this;
    }
    
    protected MraidWebView()
    {
        super(null);
    }

    public boolean mraidJsEnvInitialized;
    public CacheInfo adFrame;

    public static interface MraidListener
    {
    }

}
