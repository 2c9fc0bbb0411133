/*
 * Common activity base. onCreate stores the activity as context, onDestroy sets the destroyed flag
 * before the framework teardown, and initBaseViews fills a shared toolbar using two overridable
 * hooks.
 */
package ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;

/**
 * Base of the app's screens: the activity as context, a main-thread handler, and a destroyed flag
 * that late callbacks check before touching views.
 */
public class BaseActivity extends AppCompatActivity {
    public Context context;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean destroyed;
    /**
     * Taken during field initialisation, before onCreate runs.
     */
    public OnBackPressedDispatcher backPressedDispatcher = getOnBackPressedDispatcher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is null until this point, so code that runs earlier can't use it.
        context = this;
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy, so callbacks triggered during the teardown already see the
        // flag.
        destroyed = true;
        super.onDestroy();
    }

    public FragmentManager getFragmentStack() {
        return getSupportFragmentManager();
    }

    /** Screens with a back arrow in their toolbar answer true. */
    public boolean hasBackNavigation() {
        return false;
    }

    /** Fetches the server list again; screens that show it override this. */
    public void refreshServers() {
    }

    /** Fills the shared toolbar: the screen's title, and the back arrow where the screen has one. */
    public void initBaseViews() {
        // Both toolbar views are optional; a layout without them is left unchanged.
        TextView title = findViewById(R.id.toolbar_title);
        if (title != null) {
            title.setText(getTitle());
        }
        if (hasBackNavigation() && findViewById(R.id.toolbar_back) != null) {
            // The back arrow goes through onBackPressed, so a screen handles it the same way as
            // the system back key.
            findViewById(R.id.toolbar_back).setOnClickListener(v -> onBackPressed());
        }
    }
}
