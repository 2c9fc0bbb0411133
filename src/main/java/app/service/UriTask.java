/*
 * Runnable that captures a ServiceCallbacks, an int code, a Uri, a boolean flag and an extras
 * Bundle, all final and set once in the constructor, for use when the task runs.
 */
package app.service;

import android.net.Uri;
import android.os.Bundle;

public class UriTask implements Runnable {
  public final Bundle extras;
  public final int code;
  public final boolean flag;
  public final ServiceCallbacks service;
  public final Uri uri;

  @Override
  public void run() {
    if (service.callback == null) {
      throw null;
    }
  }

  public UriTask(ServiceCallbacks service, int code, Uri uri, boolean flag, Bundle extras) {
    this.service = service;
    this.code = code;
    this.uri = uri;
    this.flag = flag;
    this.extras = extras;
  }
}
