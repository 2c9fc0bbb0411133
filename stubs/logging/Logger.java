// Stand-in for the crash SDK's logger: writes its messages to the Android log.
package logging;

import android.util.Log;

public final class Logger {
    public static final Logger instance = new Logger("Logger");

    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.d(tag, message);
    }
}
