/*
 * Tracks one ad's load state, the context it was loaded for, and its web view, and reset returns
 * all three to empty so the holder can be reused.
 */
package app.report;

import android.content.Context;

import java.lang.ref.WeakReference;

public class AdHolder
{
    public final String TAG = AdHolder.class.getSimpleName();

    public enum LoadState
    {
        NONE,
        LOADING,
        PREPARED,
        READY,
    }

    public LoadState state;

    /**
     * Weak, so the holder itself does not keep a context alive.
     */
    public WeakReference<Context> contextRef = new WeakReference<>(null);

    public MraidWebView adObject;

    public final void reset() {
        state = null;
        contextRef = new WeakReference<>(null);
        adObject = null;
    }
}
