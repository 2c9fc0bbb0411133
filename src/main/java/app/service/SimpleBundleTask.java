/*
 * Runnable that captures a ServiceCallbacks and an extras Bundle at construction, both final, for
 * use when the task runs.
 */
package app.service;

import android.os.Bundle;

public class SimpleBundleTask implements Runnable {
  public final Bundle extras;
  public final ServiceCallbacks service;

  @Override
  public void run() {
    if (service.callback == null) {
      throw null;
    }
  }

  public SimpleBundleTask(ServiceCallbacks service, Bundle extras) {
    this.service = service;
    this.extras = extras;
  }
}
