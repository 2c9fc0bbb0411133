// Stand-in for the browser-tab SDK's service connection that holds its callback weakly.
package connection;

import android.content.ComponentName;

import java.lang.ref.WeakReference;

import app.report.ReportCallback;
import app.service.ServiceConnectionBase;

public class ServiceReference extends ServiceConnectionBase {
    public final WeakReference<ReportCallback> callbackRef;

    public ServiceReference(ReportCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
