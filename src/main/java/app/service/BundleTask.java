/*
 * Runnable that captures a ServiceCallbacks, an int code and an extras Bundle at construction, all
 * final, for use when the task is run.
 */
package app.service;

import android.os.Bundle;

public class BundleTask implements Runnable {
  public final Bundle extras;
  public final int code;
  public final ServiceCallbacks service;

  @Override
  public void run() {
    if (service.callback == null) {
      throw null;
    }
  }

  public BundleTask(ServiceCallbacks service, int code, Bundle extras) {
    this.service = service;
    this.code = code;
    this.extras = extras;
  }
}
