/*
 * Registers itself for its own activities' lifecycle callbacks in onCreate and forwards only the
 * resumed event, through handleActivityResumed, which subclasses override; every other callback is
 * left empty.
 */
package base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * An Application that receives its own activities' lifecycle callbacks; a resumed activity goes
 * to handleActivityResumed.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on every activity of the process reports its lifecycle to this object;
        // super.onCreate runs first.
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Empty here, so a resume does nothing unless a subclass overrides this.
     */
    public void handleActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Called on the main thread each time any activity of the app resumes.
        handleActivityResumed(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
