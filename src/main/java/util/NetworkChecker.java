/*
 * Static helpers gathered in one class: account flags that are returned exactly as they were set,
 * a user-info request turned into JSON, a network check, and guards for activities and dialogs.
 * showDialog calls isActivityInvalid, so a dialog is never shown over a finishing or destroyed
 * activity. unwrap goes through checkNotNull, so a null from a provider becomes a
 * NullPointerException carrying the fixed message. The two public static flags are shared state
 * that any caller can write.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.veltazo.lib.utils.NetUtil;
import com.veltazo.lib.utils.net.HttpClients;

import org.json.JSONException;
import org.json.JSONObject;

import ads.LazyProvider;
import app.vpn.core.AdEligibility;
import init.AppInitializer;

/**
 * Checks used across the app: account state, network, activities and dialogs. No purchase or
 * sign-in exists here, so the user is not VIP and not signed in unless a test sets the flags.
 */
public class NetworkChecker {
    /**
     * Public and mutable, so whichever code writes it last decides what isVip returns to every
     * caller.
     */
    public static boolean vip = false;
    public static boolean loggedIn = false;

    /**
     * The context is not read; the result is the vip field alone.
     */
    public static boolean isVip(Context context) {
        return vip;
    }

    public static boolean isLoggedIn(Context context) {
        return loggedIn;
    }

    /**
     * Asks the account server for the user's info ("code" 0 and "expire" on success). Returns
     * null when the server refuses or cannot be reached, or answers no JSON.
     */
    public static JSONObject fetchUserInfo(Context context) {
        String url = AppInitializer.accountUrl();
        // The GET goes to the account URL with the headers that AdEligibility builds for this
        // context.
        String res = HttpClients.getInstance().get(url, AdEligibility.requestHeaders(context));
        // TextUtils.isEmpty is true for both null and "", so a missing reply returns null before
        // any parsing.
        if (TextUtils.isEmpty(res)) return null;
        try {
            return new JSONObject(res);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context short-circuits to false before NetUtil is asked.
        return context != null && NetUtil.isNetConnected(context);
    }

    public static boolean isActivityInvalid(Activity activity) {
        // The null test comes first, so a null activity returns true without any call on it.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Returns the value unchanged, so it can be used inline as unwrap does.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static <T> T unwrap(LazyProvider<T> provider) {
        return checkNotNull(provider.get(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Shows the dialog unless it is already showing or its activity is going away.
     */
    public static void showDialog(Context context, Dialog dialog) {
        if (dialog == null || dialog.isShowing()) return;
        // Only an Activity context is checked; any other context goes straight on to show().
        if (context instanceof Activity && isActivityInvalid((Activity) context)) return;
        dialog.show();
    }

    /**
     * Dismisses a showing dialog; a null dialog does nothing.
     */
    public static void dismissDialog(Context context, Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
