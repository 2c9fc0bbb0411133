package app.report;

import android.util.Log;

/**
 * A runnable that catches all and any exceptions that occur during its
 * execution.
 */
public abstract class SafeTask implements Runnable {
  public static final String TAG = SafeTask.class.getSimpleName();

  @Override
  public final void run() {
    // Any Throwable, including Errors, is printed and never leaves run.
    try {
      execute();
    } catch (Throwable t) {
        t.printStackTrace();
        Log.getStackTraceString(t);
    }
  }

  /** All safe task logic goes here. */
  public abstract void execute();
}
