/*
 * Two independent helpers. One writes a string to a file as UTF-8, creates missing parent folders,
 * and reports success as a boolean instead of throwing. The other checks whether any network known
 * to the system carries the VPN transport, using the context held by SignalHelper.
 */
package com.veltazo.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.veltazo.lib.SignalHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SignalUtil {

    /**
     * Writes content to the file at path, replacing it; parent folders are created. Returns false
     * when it could not be written.
     */
    public static boolean writeFile(String path, String content) {
        // A null path or null content fails early, before anything on disk is touched.
        if (path == null || content == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder still does not exist, opening the
        // stream throws an IOException and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Opening the stream truncates any existing file, and try-with-resources closes it on both
        // the success path and the failure path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.printException(e);
            return false;
        }
    }

    /**
     * Whether a VPN network is up on the device, asked of the system through the context the
     * tunnel was last started with (false before any start).
     */
    public static boolean hasVpnConnected() {
        Context context = SignalHelper.getInstance().context;
        // Without a context no system service can be asked, so the answer is false.
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns true on the first network whose capabilities include the VPN transport;
            // networks whose capabilities come back null are skipped.
            for (Network network : manager.getAllNetworks()) {
                NetworkCapabilities caps = manager.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure from the system query is logged and treated as no VPN.
            Log.printException(e);
        }
        return false;
    }
}
