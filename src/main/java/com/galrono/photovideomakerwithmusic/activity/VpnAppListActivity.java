/*
 * Lets the user pick which installed apps bypass the VPN, as a sorted list with switches, a header
 * count and a native ad slot. The list comes from the AppDataStore cache or, on refresh or reload,
 * from AppLoadTask, which reads installed apps and the stored excluded set on a background thread.
 * refreshAppList then hands the list and the excluded set to the adapter. Row and select-all
 * changes edit that one set, and updateSelectAllState redraws the switch and count. On back, the
 * set is saved, and if the VPN is up and the set changed, a dialog offers a reconnect.
 */
package com.galrono.photovideomakerwithmusic.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.ArraySet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.vpn.VpnManager;

import app.ads.listener.VpnAppNativeAdListener;

import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;
import com.veltazo.lib.SignalService;
import com.veltazo.lib.utils.AppUtil;
import com.veltazo.lib.utils.net.BaseTask;
import com.veltazo.lib.utils.PreferUtil;
import com.veltazo.lib.utils.ViewUtil;
import com.veltazo.lib.utils.model.AppInfo;

import anim.AppListItemAnimator;

import config.AdConfig;

import app.vpn.core.InterstitialAdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import adapters.AppListAdapter;
import adapters.AppListCallback;

import data.AppDataStore;

import ui.BaseActivity;

import util.NetworkChecker;

/**
 * Acts as its own pull-to-refresh listener and as the adapter's callback, so reloadApps from the
 * adapter leads to a full device reload.
 */
public class VpnAppListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AppListCallback {

    public TextView headerTitle;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView appList;
    public LinearLayout selectAllLayout;
    public ImageView selectAllSwitch;
    public AppListAdapter adapter;
    public List<AppInfo> appInfos;

    public ImageView toolbarBack;

    /**
     * Packages excluded from the VPN as edited on this screen; after refreshAppList the adapter
     * holds this same set object, so an edit through either one shows in both.
     */
    public Set<String> disabledPackages;
    /**
     * Snapshot of the excluded set as last read from preferences; onBackPressed compares the
     * working set against it to decide whether a reconnect is needed.
     */
    public Set<String> savedDisabledPackages;
    /**
     * Kept so loadAppsFromDevice can skip starting a second load while one is still running.
     */
    public AppLoadTask loadTask;
    /**
     * Built on first use by showApplyDialog and reused after that; onDestroy dismisses it through
     * NetworkChecker.
     */
    public Dialog restartDialog;

    public NativeAdLayout nativeBannerAdLayout;
    public TextView fbNativeBannerText;
    public FrameLayout googleNativeFrame;

    /**
     * True when no package is excluded, as set by updateSelectAllState; the select-all row flips
     * it and then applies the new state to every listed app.
     */
    public boolean selectAllOn = false;

    @SuppressLint({"NewApi", "WrongConstant"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        // Log the call stack trace
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) {
            Log.d(">>>>>.....", i + " : " + elements[i].toString());
        }

        Log.d(">>>>----", "vpn_app_list_act_oncreate ");
        MyApplicationContext.analytics.logEvent("vpn_app_list_act_oncreate", MyApplicationContext.analyticsBundle);
        // An interstitial is requested on every creation of this screen, tagged with the screen
        // name.
        InterstitialAdManager.showInterstitial(this, "AppListAct");

        // Initialize toolbar and back button
        toolbarBack = findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(v -> onBackPressed());

        // Initialize native ad views
        nativeBannerAdLayout = findViewById(R.id.native_banner_ad_layout_fb);
        fbNativeBannerText = findViewById(R.id.txt_fb_native_banner);
        googleNativeFrame = findViewById(R.id.frame_layout_google_native);

        // Decide which native ad views to show
        if (AdConfig.isFacebookFirst(this)) {
            googleNativeFrame.setVisibility(View.GONE);
            nativeBannerAdLayout.setVisibility(View.GONE);
            fbNativeBannerText.setVisibility(View.VISIBLE);

            // Load Facebook native banner ad
            NativeBannerAd nativeBannerAd = new NativeBannerAd(this, "CAROUSEL_IMG_SQUARE_APP_INSTALL#YOUR_PLACEMENT_ID--");

            VpnAppNativeAdListener nativeBannerAdListener = new VpnAppNativeAdListener(this, nativeBannerAd);
            nativeBannerAd.setAdListener(nativeBannerAdListener);
            nativeBannerAd.loadAd();
        } else {
            googleNativeFrame.setVisibility(View.VISIBLE);
            nativeBannerAdLayout.setVisibility(View.VISIBLE);
            fbNativeBannerText.setVisibility(View.VISIBLE);
        }
        initBaseViews();

        // Set header views
        headerTitle = findViewById(R.id.app_header_title);
        selectAllLayout = findViewById(R.id.select_all_layout);
        selectAllSwitch = findViewById(R.id.select_all_switch);

        // Initialize app data
        disabledPackages = new ArraySet<>();
        savedDisabledPackages = new ArraySet<>();
        // This is a reference assignment, so appInfos is the cache's own list and a load that
        // clears and refills appInfos changes the cached list too.
        appInfos = AppDataStore.getInstance().cachedApps;

        // Initialize refresh layout and list
        refreshLayout = findViewById(R.id.refresh_layout);
        appList = findViewById(R.id.list);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_main_content_text);

        adapter = new AppListAdapter(context, VpnAppListActivity.this);
        adapter.onItemClickListener = new AppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
            }

            @Override
            public void onItemCheckedChange(View itemView, int position, boolean isChecked) {
                AppInfo appInfo = adapter.apps.get(position);
                if (isChecked) {
                    disabledPackages.add(appInfo.getPackageName());
                } else {
                    disabledPackages.remove(appInfo.getPackageName());
                }
                updateSelectAllState();
            }
        };
        appList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appList.setItemAnimator(new AppListItemAnimator());
        appList.setAdapter(adapter);

        // Initialize select all logic
        selectAllLayout.setOnClickListener(v -> {
            selectAllOn = !selectAllOn;

            if (!selectAllOn) {
                Set<String> disabledPkgs = adapter.disabledPackages;
                for (AppInfo info : adapter.apps) {
                    disabledPkgs.add(info.getPackageName());
                }
            } else {
                Set<String> disabledPkgs = adapter.disabledPackages;
                if (disabledPkgs != null) {
                    disabledPkgs.clear();
                }
            }

            adapter.notifyDataSetChanged();
            updateSelectAllState();
        });
    }

    @Override
    public void onDestroy() {
        // A null or empty list is never written back to the shared cache.
        if (appInfos != null && appInfos.size() > 0) {
            AppDataStore.getInstance().cachedApps = appInfos;
        }
        super.onDestroy();
        NetworkChecker.dismissDialog(context, restartDialog);
    }

    @Override
    public void onBackPressed() {
        try {
            int selectedCount = getSelectedCount();
            // Leaving while every listed app is excluded is blocked by a tip dialog; with an empty
            // list the check is skipped, since getSelectedCount then returns 0 anyway.
            if (selectedCount == 0 && adapter.apps.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.tip_none_select);
                builder.setPositiveButton(R.string.label_ok, null);
                NetworkChecker.showDialog(context, builder.create());
                return;
            }

            // Check if we need to apply changes by restarting VPN
            VpnManager manager = VpnManager.instance;
            boolean needsRestart = false;
            if (manager != null) {
                // A reconnect is needed only while the VPN is connected or connecting and the
                // excluded set differs from the saved snapshot. For example, saved {a, b} and
                // current {a, c} have equal sizes, but the loop finds c missing from saved, so the
                // dialog opens; current empty with saved {a} also opens it.
                if (SignalService.isConnected() || manager.isConnecting()) {
                    int currentCount = disabledPackages.size();
                    int savedCount = savedDisabledPackages.size();
                    if (currentCount <= 0) {
                        needsRestart = savedCount > 0;
                    } else if (currentCount != savedCount) {
                        needsRestart = true;
                    } else {
                        for (String pkg : disabledPackages) {
                            if (!savedDisabledPackages.contains(pkg)) {
                                needsRestart = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (needsRestart) {
                showApplyDialog();
            } else {
                // When no reconnect is needed the set is still saved before the screen closes.
                saveDisabledApps();
                super.onBackPressed();
            }

        } catch (Throwable e) {
            super.onBackPressed();
        }
    }

    /**
     * Both buttons save the set and close the screen; only Restart sets RESULT_OK, so the caller
     * can tell the two choices apart.
     */
    public final void showApplyDialog() {
        if (restartDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.label_reconnect_effect);
            builder.setMessage(R.string.tip_apply);
            builder.setPositiveButton(R.string.op_restart, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveDisabledApps();
                    setResult(RESULT_OK);
                    finish();
                }
            });
            builder.setNegativeButton(R.string.op_later, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveDisabledApps();
                    finish();
                }
            });
            restartDialog = builder.create();
        }
        NetworkChecker.showDialog(context, restartDialog);
    }

    @Override
    public void reloadApps() {
        loadAppsFromDevice();
    }

    @Override
    public boolean isSelectAllVisible() {
        return true;
    }

    /**
     * Reads the stored excluded packages into both the working set and the snapshot, so right
     * after a load they compare equal; when nothing is stored (null) both sets keep what they
     * held.
     */
    public void loadDisabledApps() {
        Set<String> disabledAppSet = PreferUtil.getSet(context, "disable_app_list", "disable_app_list");
        if (disabledAppSet != null) {
            disabledPackages.clear();
            disabledPackages.addAll(disabledAppSet);

            savedDisabledPackages.clear();
            savedDisabledPackages.addAll(disabledAppSet);
        }
    }

    /**
     * Persists disabledPackages under the same preference name and key that loadDisabledApps reads
     * back.
     */
    public void saveDisabledApps() {
        if (disabledPackages != null) {
            PreferUtil.saveSet(getApplicationContext(), "disable_app_list", "disable_app_list", disabledPackages);
        }
    }

    /**
     * Runs after each list or selection change; the header count comes from getSelectedCount, so
     * it counts only listed apps that are not excluded.
     */
    public void updateSelectAllState() {
        int selectedCount = disabledPackages.size();
        int totalCount = adapter.apps.size();
        if (selectedCount > 0) {
            if (selectedCount == totalCount || selectedCount < totalCount) {
                selectAllOn = false;
                selectAllSwitch.setImageResource(R.drawable.img_notification_switch_off);
            } else if (selectedCount <= totalCount) {
                selectAllOn = false;
                selectAllSwitch.setImageResource(R.drawable.img_notification_switch_on);
            } else {
                selectAllOn = true;
                selectAllSwitch.setImageResource(R.drawable.img_notification_switch_off);
            }
        } else {
            selectAllOn = true;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_on);
        }

        headerTitle.setText(String.format(Locale.US, getString(R.string.label_use_vpn_for), getSelectedCount()));
        ViewUtil.showView(findViewById(R.id.app_list_header));
    }

    /**
     * Returns list size minus the listed apps that are excluded, e.g. 10 apps with 3 excluded gives
     * 7; an excluded package that is no longer installed does not count. A null or empty list
     * gives 0 whatever the excluded set holds.
     */
    public final int getSelectedCount() {
        List<AppInfo> list = adapter.apps;
        int count;
        if (list == null) {
            count = 0;
        } else {
            count = list.size();
        }
        if (count <= 0) {
            return 0;
        }
        int excluded = 0;
        for (AppInfo info : list) {
            if (disabledPackages.contains(info.getPackageName())) excluded++;
        }
        return count - excluded;
    }


    @Override
    public void onRefresh() {
        // With apps already in memory, a pull-to-refresh only rereads the stored excluded set and
        // rebinds, without querying the device; a null or empty list triggers a full load instead.
        if (appInfos != null && appInfos.size() > 0) {
            refreshLayout.setRefreshing(true);
            loadDisabledApps();
            refreshAppList();
            refreshLayout.setRefreshing(false);
        } else {
            loadAppsFromDevice();
        }
    }

    public final void loadAppsFromDevice() {
        // A new task starts only if there is none yet or the last one has stopped running.
        if (loadTask == null || !loadTask.isRunning()) {
            loadTask = new AppLoadTask();
            loadTask.setListener(new BaseTask.OnTaskListener() {

                @Override
                public void onPrepare() {
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onSuccess(Object data) {
                    refreshLayout.setRefreshing(false);
                    // The loaded result replaces the contents of appInfos only when canUpdate is
                    // false; the adapter is rebound either way.
                    if (!canUpdate) {
                        appInfos.clear();
                        appInfos.addAll((List<AppInfo>) data);
                    }
                    refreshAppList();
                }

                @Override
                public void onError() {
                    // On error the adapter is rebound with whatever appInfos already holds.
                    refreshAppList();
                }
            });
            loadTask.execute();
        }
    }

    public void refreshAppList() {
        refreshLayout.setRefreshing(false);
        List<AppInfo> list = appInfos;
        // Handing over the activity's own set means the adapter reads and edits the same
        // exclusions that the back-press check later compares.
        adapter.disabledPackages = disabledPackages;
        // A null list leaves the adapter's current rows in place.
        if (list != null) {
            adapter.apps.clear();
            adapter.apps.addAll(list);
        }
        adapter.notifyDataSetChanged();
        updateSelectAllState();
    }

    public class AppLoadTask extends BaseTask {

        @Override
        public Object doingBackground() {
            try {
                List<AppInfo> infos = AppUtil.getAllAppInfo(context);
                loadDisabledApps();
                if (infos.size() > 0) {
                    Collections.sort(infos, new AppNameComparator());
                }
                return infos;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Orders apps by name ignoring case, character by character, with the shorter name first when
     * one is a prefix of the other. Example: "apple" vs "Banana" differ at 'a'/'B', still differ
     * as 'A'/'B', and as 'a'/'b' give -1, so apple sorts first; "Map" vs "maps" match for three
     * characters and give 3 - 4 = -1.
     */
    public class AppNameComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            String name1 = ((AppInfo)obj1).getAppName();
            String name2 = ((AppInfo)obj2).getAppName();
            int len1 = name1.length();
            int len2 = name2.length();
            int minLen = Math.min(len1, len2);
            for (int i = 0; i < minLen; i++) {
                char c1 = name1.charAt(i);
                char c2 = name2.charAt(i);
                // Comparing in upper case and then in lower case treats letters as equal if they
                // match in either case form.
                if (c1 != c2) {
                    c1 = Character.toUpperCase(c1);
                    c2 = Character.toUpperCase(c2);
                    if (c1 != c2) {
                        c1 = Character.toLowerCase(c1);
                        c2 = Character.toLowerCase(c2);
                        if (c1 != c2) {
                            return c1 - c2;
                        }
                    }
                }
            }

            return len1 - len2;
        }
    }

}
