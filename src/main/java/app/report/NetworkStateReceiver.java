/*
 * Keeps a connected flag for the device's active network and dispatches a NetworkStateEvent
 * through ObserverRegistry each time that flag changes. Creating the receiver checks the
 * network-state permission and, if granted, registers it for connectivity broadcasts and for
 * activity lifecycle events. onReceive compares the fresh state with the stored flag and
 * dispatches only on a change. The lifecycle listener refreshes the flag on resume without
 * dispatching anything. Without the permission, the flag stays true.
 */
package app.report;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Class that receives changes in the network state and dispatches NetworkStateEvents. */
public class NetworkStateReceiver extends BroadcastReceiver {
    public static final String TAG = NetworkStateReceiver.class.getSimpleName();
    /**
     * Lazily created by getInstance.
     */
    public static NetworkStateReceiver instance = null;

    public boolean connected = false;
    public boolean hasPermission = false;
    public boolean registered = false;

    // refreshes the connectivity state whenever an activity is resumed
    public final EventListener<ActivityLifecycleEvent> lifecycleListener = event -> {
        // A collected activity is ignored, and any state other than resumed leaves the flag as it
        // is.
        Activity activity = event.activityRef.get();
        if (activity == null) {
            return;
        }
        if (event.state == ActivityLifecycleEvent.LifecycleState.kResumed) {
            connected = checkConnected(activity);
        }
    };

    public NetworkStateReceiver() {
        Context context = CoreManager.getInstance().getApplicationContext();
        // A result of 0 is PackageManager.PERMISSION_GRANTED. hasPermission must be set before
        // checkConnected runs, because checkConnected reports true whenever it is false.
        hasPermission = context.checkCallingOrSelfPermission(
                "android.permission.ACCESS_NETWORK_STATE") == 0;
        connected = checkConnected(context);
        if (hasPermission) {
            // The registered flag guards this instance against registering twice.
            // lifecycleListener is a field initializer, so it is already set by the time it is
            // added here.
            synchronized (this) {
                if (!registered) {
                    Context appContext = CoreManager.getInstance().getApplicationContext();
                    connected = checkConnected(appContext);
                    appContext.registerReceiver(this,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    ObserverRegistry.getInstance().addObserver("com.flurry.android.sdk.ActivityLifecycleEvent",
                            lifecycleListener);
                    registered = true;
                }
            }
        }
    }

    /**
     * Only tests the passed context for null and queries the application context's
     * ConnectivityManager. It is true when there is no permission or no context, and otherwise
     * true only if an active network exists and is connected.
     */
    public final boolean checkConnected(Context context) {
        if (hasPermission && context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) CoreManager.getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that leaves the state unchanged dispatches nothing.
        boolean connected = checkConnected(context);
        if (this.connected != connected) {
            this.connected = connected;
            NetworkStateEvent networkStateEvent = new NetworkStateEvent();
            networkStateEvent.connected = connected;
            if (hasPermission) {
                NetworkInfo networkInfo = ((ConnectivityManager)
                        CoreManager.getInstance()
                                .getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_WIFI:
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                        case ConnectivityManager.TYPE_MOBILE_SUPL:
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        case ConnectivityManager.TYPE_DUMMY:
                            break;
                        default:
                            networkInfo.isConnected();
                    }
                }
            }
            // The event carries only the new connected value.
            ObserverRegistry.getInstance().dispatchEvent(networkStateEvent);
        }
    }

    /**
     * Synchronized, so concurrent first calls construct and register one receiver.
     */
    public static synchronized NetworkStateReceiver getInstance() {
        if (instance == null) {
            instance = new NetworkStateReceiver();
        }
        return instance;
    }
}
