/*
 * Sends each report snapshot with a GET request to its targetUrl and decides the outcome from the
 * status code. A 2xx finishes the report through scheduleReport and logs the status. A 3xx is
 * followed by hand to its Location, up to MAX_REDIRECTS times, by calling send again with a new
 * target. Any other status is logged on the first attempt only; an http, https or schemeless
 * target is then retried on the background handler, and any other target is finished.
 * logSendResult records each outcome as an ad event, and buildUaString supplies the User-Agent
 * header.
 */
package app.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.DeadObjectException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.List;

/**
 * Sends a report to its url and logs the response status.
 */
public class ReportSender extends ReportManager<ReportSnapshot> {

    /** Redirect hops followed for one report before it is finished. */
    public static final int MAX_REDIRECTS = 10;

    @Override
    public final void send(final ReportSnapshot report) {
        String url = report.url;
        ObjectRequest request = new ObjectRequest<>();
        // The request uses targetUrl, which redirects overwrite. It does not use the snapshot's
        // url, which logSendResult reports.
        request.url = report.targetUrl;
        request.timeout = 100000;
        request.requestMethod = HttpRequestMethod.Method.kGet;
        request.requestHeaders.put("User-Agent", buildUaString());
        // Redirects are handled in the listener so each hop can be counted on the snapshot.
        request.followRedirects = false;
        request.responseListener = new ObjectRequest.ResponseListener() {
            @Override
            public final void onResponse(ObjectRequest objectRequest, Object obj) {
                int statusCode = objectRequest.responseCode;
                if (statusCode >= 200 && statusCode < 300) {
                    scheduleReport(report);
                    logSendResult(report, statusCode);
                } else if (statusCode >= 300 && statusCode < 400) {
                    // A 3xx with no usable Location, or past MAX_REDIRECTS hops, finishes the
                    // report and logs that 3xx as its result.
                    String url = null;
                    List<String> locationHeader = objectRequest.responseHeaders.get("Location");
                    if (locationHeader != null && locationHeader.size() > 0) {
                        url = UrlUtils.resolveUrl(locationHeader.get(0), report.targetUrl);
                    }
                    // The post-increment counts a hop before comparing, so at most 10 redirects
                    // are followed: a report arriving with redirects at 10 is finished. An empty
                    // url short-circuits before the counter changes.
                    if (TextUtils.isEmpty(url) || report.redirects++ >= MAX_REDIRECTS) {
                        scheduleReport(report);
                        logSendResult(report, statusCode);
                        return;
                    }
                    "Send report redirecting to url: ".concat(String.valueOf(url));
                    report.targetUrl = url;
                    // Each new send builds a new request and listener for the same snapshot.
                    send(report);
                } else {
                    // Only the first failure is logged, so retries do not log the same report
                    // again.
                    if (report.attempts == 0) {
                        logSendResult(report, statusCode);
                    }
                    if (UrlUtils.isHttpUrl(report.targetUrl)) {
                        // schedule another attempt on the background thread
                        ReportSender sender = ReportSender.this;
                        ReportSnapshot pendingReport = report;
                        // attempts is bumped under the sender's lock before the send task is
                        // posted.
                        synchronized (sender) {
                            pendingReport.attempts++;
                            CoreManager.getInstance().postOnBackgroundHandler(new SendReportsTask(sender));
                        }
                        return;
                    }
                    scheduleReport(report);
                }
            }
        };
        RequestDispatcher.getInstance().dispatch(this, request);
    }

    /**
     * A null snapshot does nothing. A status outside 2xx also gives the beacon error code to
     * beacon error tracking when the snapshot's event params hold one.
     */
    public static void logSendResult(ReportSnapshot snapshot, int httpStatusCode) {
        // Records event name, url and status as one ad event. The event param stored under the
        // beacon error key must be an Integer, or the cast throws.
        if (snapshot == null) {
            return;
        }
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("event", snapshot.eventName);
        eventParams.put("url", snapshot.url);
        eventParams.put("response", String.valueOf(httpStatusCode));
        CoreManager.getInstance().logAdEvent(snapshot.adId,
                AdEventType.EV_SEND_URL_STATUS_RESULT, true,
                eventParams);
        if (httpStatusCode < 200 || httpStatusCode >= 300) {
            HashMap<String, Object> eventMap = snapshot.eventParams;
            if (eventMap != null && eventMap.get(AdEventParam.BEACON_ERROR_CODE.key) != null) {
                BeaconErrorTracker.track(((Integer) eventMap.get(AdEventParam.BEACON_ERROR_CODE.key)).intValue());
            }
        }
    }

    /**
     * Returns User-Agent
     */
    private static String buildUaString() {
        // Without an application context, the User-Agent is empty.
        Context context = CoreManager.getInstance().getApplicationContext();
        if (context == null) {
            return "";
        }
        String appName = context.getPackageName();
        String appVersion = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                // If the package manager is null, appVersion stays null and is appended as "null".
                appVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "unknown";
            } catch (RuntimeException e) {
                // Only a RuntimeException caused by DeadObjectException is treated like a missing
                // package. Any other exception is rethrown to the caller.
                if (e.getCause() == null || !(e.getCause() instanceof DeadObjectException)) {
                    throw e;
                }
                appVersion = "unknown";
            }
        }
        String os = Build.VERSION.RELEASE;
        String board = Build.ID;
        String device = Build.DEVICE;
        String man = Build.MANUFACTURER;
        String model = Build.MODEL;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int w, h;
        double d;
        Display display;
        if (wm != null && (display = wm.getDefaultDisplay()) != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // w starts as the height and h as the width. Each is divided by the dpi of its own
            // axis, and int divided by float keeps the fraction.
            w = displayMetrics.heightPixels;
            h = displayMetrics.widthPixels;

            // screen diagonal in inches, rounded to two decimals
            d = Math.sqrt(Math.pow(h / displayMetrics.xdpi, 2) +
                          Math.pow(w / displayMetrics.ydpi, 2));
            // Rounds to two decimals. For example, 1080 x 2340 pixels at 400 dpi gives sqrt(2.7² +
            // 5.85²) ≈ 6.443, which becomes 6.44.
            d = (double) Math.round(d * 100.0d) / 100.0d;
            // Makes w the longer side, so that same screen is reported as 2340x1080 in either
            // orientation.
            if (h > w) {
                int t = w;
                w = h;
                h = t;
            }
        } else {
            // Without a display, the screen parts read -1x-1 with a diagonal of 0.0.
            w = h = -1;
            d = 0.0d;
        }

        // The result is a fixed SDK prefix followed by "(app/version; Android/release; ID; device;
        // manufacturer; model; diagonal; WxH;)".
        StringBuilder sb = new StringBuilder();
        //append information about the Flurry Agent SDK
        sb.append("YMobile/1.0 FlurrySDK/12.1.0 (");
        //append information about the host app
        sb.append(appName);
        sb.append('/');
        sb.append(appVersion);
        sb.append("; ");
        //append information about the OS/hardware
        sb.append("Android/");
        sb.append(os).append("; ");
        sb.append(board).append("; ");
        sb.append(device).append("; ");
        sb.append(man).append("; ");
        sb.append(model).append("; ");
        //append information about the screen
        sb.append(d).append("; ");
        sb.append(w).append('x').append(h).append(";)");
        return sb.toString();
    }
}
