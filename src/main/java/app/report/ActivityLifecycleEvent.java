/*
 * Event that carries one activity and the lifecycle state it has reached, posted under a fixed
 * event name.
 */
package app.report;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ActivityLifecycleEvent extends BaseEvent {

    public WeakReference<Activity> activityRef;
    public LifecycleState state;
    // Enum for tracking states of an activity
    public enum LifecycleState {
        kCreated,
        kDestroyed,
        kPaused,
        kResumed,
        kStarted,
        kStopped,
        kSaveState
    }

    public ActivityLifecycleEvent() {
        super("com.flurry.android.sdk.ActivityLifecycleEvent");
        // Starts as an empty weak reference, so get() returns null rather than the field itself
        // being null.
        activityRef = new WeakReference<>(null);
    }

}
