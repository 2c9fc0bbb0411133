/*
 * Keeps the app's single status notification: a lazily created shared instance holds one channel
 * and one builder, and posts, refreshes or cancels the notification under id -1. When posting from
 * AppService on API 26+, it moves that service into or out of the foreground and tracks this in
 * foregroundStopped. A broadcast receiver registered at construction opens MainActivity or removes
 * the notification. Static helpers turn TrafficStats totals into per-refresh download and upload
 * text, measured against the baseline that refreshSpeedText keeps in lastRxBytes and lastTxBytes.
 * Flag bitmaps are decoded from drawables by name and kept in a map.
 */
package app.vpn.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;
import com.galrono.photovideomakerwithmusic.service.AppService;
import com.galrono.photovideomakerwithmusic.view.VpnStatusView;
import com.veltazo.lib.utils.AppUtil;
import com.veltazo.lib.utils.Log;

import ads.AdLog;
import androidx.core.app.NotificationCompat;
import text.TextFormatter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NotificationHelper {
    /**
     * Set by the constructor; buildSpeedText returns an empty string while it is still null.
     */
    public static Context appContext;
    public Bitmap largeIcon;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public static NotificationHelper instance;
    /**
     * Set to true by the receiver's delete action; nothing in this class clears it.
     */
    public boolean deleteRequested = false;
    public boolean vpnRunning = false;
    public boolean vpnConnecting = false;
    /**
     * Starts true so that a non-ongoing showNotification before any ongoing one does not call
     * stopForeground.
     */
    public boolean foregroundStopped = true;
    /**
     * Baseline totals for refreshSpeedText; starting at 0 makes the first delta equal the whole
     * TrafficStats total.
     */
    public static long lastTxBytes = 0;
    public static long lastRxBytes = 0;
    public NotificationActionReceiver receiver;
    /**
     * Keyed by the type string exactly as passed; a null bitmap can be stored too.
     */
    public Map<String, Bitmap> flagIconCache = new HashMap<>();

    public NotificationHelper() {
        appContext = MyApplicationContext.instance;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // A failure here is only logged, so construction still goes on to register the
            // receiver.
            initNotification(appContext, R.mipmap.icon_notification);
        } catch (Exception e) {
            Log.printException(e);
        }

        if (receiver == null) {
            receiver = new NotificationActionReceiver();
        }
        // Listens for broadcasts whose action is "NotificationUtil"; the extra inside picks what
        // the receiver does.
        appContext.registerReceiver(receiver, new IntentFilter("NotificationUtil"));
    }

    /**
     * The first call builds the helper under the class lock; later calls return the same object.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the low-importance channel on API 26+ and replaces notificationBuilder with a fresh
     * one that every later showNotification reuses.
     */
    public final void initNotification(Context context, int icon) {
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("Thunder.VPN.Notification", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }

            notificationBuilder = new NotificationCompat.Builder(context, "Thunder.VPN.Notification");
            notificationBuilder.setSmallIcon(icon);
            // Refreshes of the same notification, such as speed updates, then do not sound or
            // vibrate again.
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setColor(ContextCompat.getColor(appContext, R.color.color_main));
            notificationBuilder.setShowWhen(false);
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Brings an existing MainActivity to the front instead of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            notificationBuilder.setContentIntent(contentIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Hides the notification entirely on a secure lock screen.
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
            }
        }
    }

    /**
     * Posts or refreshes the notification under id -1. When context is AppService on API 26+, an
     * ongoing notification moves the service to the foreground and a non-ongoing one takes it out,
     * leaving the notification posted.
     */
    public final void showNotification(Context context, boolean ongoing, String title, String content, Bitmap bitmap) {
        notificationBuilder.setOngoing(ongoing);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        // A null bitmap skips scaling and reaches setLargeIcon unchanged.
        if (bitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            // Scale the large icon down so it fits the maximum notification icon size
            Resources resources = notificationBuilder.mContext.getResources();
            int maxWidth = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
            if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                // Example: a 200x100 bitmap with a 100x100 limit gives scale min(0.5, 1.0) = 0.5,
                // so it becomes 100x50; Math.max(1, ...) prevents division by zero.
                double scale = Math.min((double) maxWidth / Math.max(1, bitmap.getWidth()),
                        (double) maxHeight / Math.max(1, bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale),
                        (int) Math.ceil(bitmap.getHeight() * scale), true);
            }
        }
        notificationBuilder.setLargeIcon(bitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        }
        Notification notification = notificationBuilder.build();
        // The same id -1 is used by startForeground and cancel, so a single notification is
        // replaced in place.
        notificationManager.notify(-1, notification);
        // Any other context, or an older API level, only gets the notification posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context instanceof AppService) {
            AppService service = (AppService) context;
            if (ongoing) {
                foregroundStopped = false;
                service.startForeground(-1, notification);
            } else if (!foregroundStopped) {
                // The notification just posted under the same id stays.
                service.stopForeground(false);
                foregroundStopped = true;
            }
        }

    }

    /**
     * stopForeground(true) drops the foreground notification; cancel(-1) then removes it when no
     * service was given or the API is below 26, and still runs if stopForeground throws.
     */
    public void removeNotification(Service service) {
        try {
            if (service != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                service.stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notificationManager != null) {
            notificationManager.cancel(-1);
        }
    }

    /**
     * Returns true only when a running or connecting state was actually cleared;
     * AppService.instance may be null, which removeNotification accepts.
     */
    public boolean resetRunningState() {
        if (vpnRunning || vpnConnecting) {
            vpnRunning = false;
            vpnConnecting = false;
            removeNotification(AppService.instance);
            return true;
        }
        return false;
    }

    public class NotificationActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the two below, or a missing extra, only collapses the status
            // bar.
            String action = intent.getStringExtra("thunder_key_action");
            if (TextUtils.equals(action, "thunder_content")) {
                Intent i = new Intent(appContext, MainActivity.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                appContext.startActivity(i);
            } else if (TextUtils.equals(action, "thunder_delete")) {
                deleteRequested = true;
                removeNotification(AppService.instance);
            }

            AppUtil.collapseStatusBar(appContext);
        }
    }

    /**
     * Joins the labelled down and up amounts with two spaces, each formatted by AdLog.formatBytes.
     */
    public static String buildSpeedText(long down, long up) {
        if (appContext == null) return "";
        String downText = appContext.getString(R.string.label_down) + AdLog.formatBytes(appContext, down, true);
        String upText = appContext.getString(R.string.label_up) + AdLog.formatBytes(appContext, up, true);
        String result = downText + "  " + upText;
        android.util.Log.e("vvvvvvvvvvvvvvvvv", "======noti=====" + result);
        return result;
    }

    public static String refreshSpeedText() {
        String t = "";
        try {
            // Bytes moved since the last baseline; example: total 5000 with baseline 3000 gives
            // 2000. A negative delta, as when TrafficStats reports -1 for unsupported, is clamped
            // to 0.
            long down = TrafficStats.getTotalRxBytes() - lastRxBytes;
            long up = TrafficStats.getTotalTxBytes() - lastTxBytes;
            if (down < 0) down = 0;
            if (up < 0) up = 0;

            // Any exception in this block, including from these static views, falls to the catch
            // and returns zero text.
            VpnStatusView.uploadText.setText(AdLog.formatBytes(appContext, up, true));
            VpnStatusView.downloadText.setText(AdLog.formatBytes(appContext, down, true));

            t = buildSpeedText(down, up);
            android.util.Log.e("vvvvvvvvvvvvv", "=====notiii---" + t);

        } catch (Exception e) {
            Log.printException(e);

            // Returning here skips the baseline update, so the next call measures from the old
            // totals.
            return buildSpeedText(0, 0);
        }

        // Remember the current totals as the baseline for the next refresh
        try {
            lastRxBytes = TrafficStats.getTotalRxBytes();
            lastTxBytes = TrafficStats.getTotalTxBytes();
        } catch (Exception th) {
        }

        return t;
    }

    /**
     * Looks up a drawable named with the flag_ prefix and the type lowercased in Locale.US, so
     * "US" and "us" share a drawable but are cached separately.
     */
    public final Bitmap getFlagBitmap(String type) {
        if (!flagIconCache.containsKey(type)) {
            // A null decode result is stored as well, and containsKey then keeps it from being
            // decoded again.
            flagIconCache.put(
                    type,
                    BitmapFactory.decodeResource(
                            appContext.getResources(),
                            appContext.getResources().getIdentifier(
                                    TextFormatter.newBuilder("flag_").append(type.toLowerCase(Locale.US)).toString(), "drawable", appContext.getPackageName())
                    ));
        }
        return flagIconCache.get(type);
    }

}
