/*
 * Service base that keeps a RemoteCallback, given at construction, together with a Handler tied to
 * the main Looper.
 */
package app.service;

import android.os.Handler;
import android.os.Looper;

import remote.ServiceBinder;

public class ServiceCallbacks extends ServiceBinder.ServiceBase {
  public final RemoteCallback callback;
  public Handler handler;

  public ServiceCallbacks(ReportResult client, RemoteCallback callback) {
    // Tied to the main looper, so anything posted through it runs on the UI thread, whichever
    // thread built this object.
    this.handler = new Handler(Looper.getMainLooper());
    this.callback = callback;
  }

}
