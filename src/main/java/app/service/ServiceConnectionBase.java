/*
 * On connection, wraps the service's binder interface and component name in a ReportResult and
 * passes it to the ReportCallback held by the subclass's callbackRef.
 */
package app.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.report.ReportCallback;
import connection.ServiceReference;
import remote.ServiceInterface;

public abstract class ServiceConnectionBase implements ServiceConnection {
  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder service) {
    ReportResult result = new ReportResult(ServiceInterface.ServiceStub.asInterface(service), componentName) {};
    // The cast assumes every subclass is a ServiceReference; when callbackRef.get() gives null,
    // the result is dropped.
    ReportCallback callback = ((ServiceReference) this).callbackRef.get();

    if (callback != null) {
      callback.onResult(result);
    }
  }
}
