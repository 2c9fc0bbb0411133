// Stand-in for the analytics SDK's log sender (also called LogSender): its tag, the codec of its
// server's replies, and the outcome of each report its response handler tells it of.
package app.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkLogSender {
    public final String tag = "SdkLogSender";
    public final ResponseCodec responseCodec = new ResponseCodec("SdkLogResponse");
    /** Report id to the token of its accepted send. */
    public final Map<String, String> sentReports = new HashMap<>();
    public final List<String> failedReports = new ArrayList<>();
    public int successCount;

    public synchronized void onSendSuccess() {
        successCount++;
    }
}
