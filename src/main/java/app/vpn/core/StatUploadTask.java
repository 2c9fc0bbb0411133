/*
 * Posts one batch of connection statistics to the stats URL and settles what stays saved in
 * preferences. A response whose status is ok clears the saved entries. Any other status, an
 * unparsable reply or any exception saves the batch's connections array instead. The static
 * isUploading flag is set while run is working, and ConnectionStatsReporter reads it to defer new
 * reports and skip flushes.
 */
package app.vpn.core;

import android.content.Context;
import android.text.TextUtils;

import com.veltazo.lib.utils.net.HttpClients;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import init.AppInitializer;

public class StatUploadTask implements Runnable {
    public static volatile boolean isUploading = false;

    /**
     * Held weakly; once the context is collected, get returns null and the reporter's save and
     * clear calls do nothing.
     */
    public WeakReference<Context> contextRef;
    public JSONObject payload;

    public StatUploadTask(Context context, JSONObject data) {
        this.contextRef = new WeakReference<>(context);
        this.payload = data;
    }

    @Override
    public void run() {
        try {
            isUploading = true;
            HttpClients client = HttpClients.getInstance();
            String url;
            synchronized (AppInitializer.class) {
                String statsUrl = AppInitializer.statsUrl();
                // The URL is read under the AppInitializer class lock, and an empty one is
                // replaced with a single space.
                url = TextUtils.isEmpty(statsUrl) ? " " : statsUrl;
            }
            String res = client.post(url,
                    AdEligibility.requestHeaders(this.contextRef.get()),
                    this.payload);

            String status = new JSONObject(res).getString("status");
            // Failed uploads save the whole batch, which already includes earlier saved entries,
            // so nothing is counted twice on the next flush.
            if (status.equals("ok")) {
                ConnectionStatsReporter.getInstance().clearSavedConnections(this.contextRef.get());
            } else {
                ConnectionStatsReporter.getInstance().saveConnections(this.contextRef.get(),
                        this.payload.optJSONArray("connections"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ConnectionStatsReporter.getInstance().saveConnections(this.contextRef.get(),
                    this.payload.optJSONArray("connections"));
        }
        // Reached after both the success and the failure path, because exceptions are caught
        // above.
        isUploading = false;
    }
}
