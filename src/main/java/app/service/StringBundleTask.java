/*
 * Runnable that captures a ServiceCallbacks, a string key and an extras Bundle at construction;
 * all three are final and read only when the task runs.
 */
package app.service;

import android.os.Bundle;

public class StringBundleTask implements Runnable {
  public final Bundle extras;
  public final String key;
  public final ServiceCallbacks service;

  @Override
  public void run() {
    if (service.callback == null) {
      throw null;
    }
  }

  public StringBundleTask(ServiceCallbacks service, String key, Bundle extras) {
    this.service = service;
    this.key = key;
    this.extras = extras;
  }
}
