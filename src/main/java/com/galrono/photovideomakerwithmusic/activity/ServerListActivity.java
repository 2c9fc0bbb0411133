/*
 * Lists servers on two pages of a ViewPager, each page backed by its own ServerListFragment, and
 * lets the user pick one. vipOnCreate, the VIP state read in onCreate, decides which fragment is
 * page 0, and getItem, onPageSelected and the initial currentFragment must agree on that mapping.
 * The lists refresh three ways: the toolbar button starts a server fetch, a swipe runs a ping
 * check, and a broadcast with operation 105 reloads both lists from vpnManager.serverConfig after
 * 500 ms. handleResult applies the chosen server and closes the screen. Every creation loads a
 * native ad, and AdConfig.isFacebookFirst picks the banner path.
 */
package com.galrono.photovideomakerwithmusic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;
import com.galrono.photovideomakerwithmusic.view.TabSelectView;
import com.veltazo.lib.utils.NetUtil;
import com.veltazo.lib.utils.net.BaseTask;
import com.veltazo.lib.utils.view.SignalSwipeRefreshLayout;

import app.ads.listener.FacebookServerListAdListener;
import app.ads.listener.GoogleBannerLoadListener;
import app.ads.listener.ServerListBannerFailListener;
import app.ads.listener.ServerListRefreshTask;

import app.serverlist.BaseServerListFragment;
import app.serverlist.ServerListFragment;

import app.vpn.VpnManager;

import app.vpn.core.AdEligibility;
import app.vpn.core.InterstitialAdManager;

import model.ServerNode;

import ui.BaseActivity;

import util.NetworkChecker;

import signal.PingValidateTask;

import fetch.ServerFetchTask;

import response.ServerConfig;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import config.AdConfig;

import ads.AdListenerWrapper;
import ads.AdLog;
import ads.AdLoaderBuilder;
import ads.AdLoaderHandle;
import ads.AdapterCreator;
import ads.MobileAdsHolder;
import ads.NativeAdListenerWrapper;

import adsdk.AdRequestOptions;
import adsdk.NativeAdLoader;

public class ServerListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TabSelectView.TabListener
{
    public ImageView backButton;

    public ImageView refreshButton;
    public SignalSwipeRefreshLayout swipeRefresh;

    public TabSelectView tabSelect;
    public ViewPager viewPager;

    public BaseServerListFragment primaryFragment;
    public BaseServerListFragment secondaryFragment;
    /**
     * The fragment on the page now shown; the swipe layout is given its listView.
     */
    public BaseServerListFragment currentFragment;

    public ServerReceiver receiver;
    public VpnManager vpnManager;

    /**
     * Fixed at creation, so the page mapping never changes for this instance; onResume reloads the
     * lists only when VIP state differs from it.
     */
    public boolean vipOnCreate = false;
    public NativeAdLayout nativeBannerLayout;
    public TextView fbBannerText;

    public FrameLayout googleNativeLayout;


    /**
     * Reacts only to action "handler_operation_on_mainactivity" with operation 105 and
     * need_to_update_ui true; every other broadcast is ignored.
     */
    public class ServerReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (destroyed) { return; }
            String action = intent.getAction();
            if (!TextUtils.equals(action, "handler_operation_on_mainactivity")) {
                return;
            }

            // A missing operation extra reads as -1, which never matches 105.
            int operation = intent.getIntExtra("operation", -1);
            if (operation == 105) {
                if (intent.getBooleanExtra("need_to_update_ui", false)) {
                    // Both lists reload after a 500 ms delay. destroyed is checked again inside
                    // the runnable because the screen may close during the wait.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed) { return; }
                            try {
                                Log.e("tttt", "==33 ==");
                                // A NullPointerException, such as one from a null serverConfig, is
                                // printed, and the spinner check below still runs.
                                refreshLists(vpnManager.serverConfig);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            // If the spinner is still on, a ServerListRefreshTask for this
                            // activity is posted 100 ms later.
                            if (swipeRefresh.isRefreshing()) {
                                handler.postDelayed(new ServerListRefreshTask(
                                        ServerListActivity.this), 100);
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Always two pages. getItem mirrors the mapping in onPageSelected, so with vipOnCreate true,
     * page 0 is secondaryFragment.
     */
    public class ServicesPagerAdapter extends FragmentPagerAdapter
    {

        public ServicesPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        // Pages map to fragments as onPageSelected maps them.
        @Override
        public Fragment getItem(int position) {
            if (vipOnCreate) {
                return position == 0 ? secondaryFragment : primaryFragment;
            }
            return position == 0 ? primaryFragment : secondaryFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * Both fragments get the same config. A null serverConfig throws at the log line, before
     * either fragment is touched.
     */
    public void refreshLists(ServerConfig serverConfig) {
        Log.e("tttt","==111 ==" +serverConfig.label);
        secondaryFragment.updateServerList(serverConfig);
        primaryFragment.updateServerList(serverConfig);
    }

    /**
     * Stores the chosen node as vpnManager.currentCountry and posts ApplyCountryTask to the
     * manager's main handler, so the country is applied after this method returns. finish() only
     * schedules the close, so the broadcast with code 107 is still sent.
     */
    public void handleResult(ServerNode countryNode) {

        vpnManager.currentCountry = countryNode;
        vpnManager.mainHandler.post(vpnManager.new ApplyCountryTask());
        finish();
        AdEligibility.send(
                context, 107);
    }

    /**
     * Without a network, a toast is shown and, if the spinner is on, a ServerListRefreshTask is
     * posted 100 ms later. ServerFetchTask.running keeps a second fetch from starting; a request
     * made during a fetch only sets pendingRefresh. While vpnManager is reconnecting, each fetch
     * started adds one to serverSwitchCount.
     */
    @Override
    public void refreshServers() {
        if (!NetUtil.isNetConnected(context)) {
            Toast.makeText(context, R.string.tip_no_network_desc, Toast.LENGTH_SHORT).show();
            if (swipeRefresh.isRefreshing()) {
                handler.postDelayed(new ServerListRefreshTask(this), 100);
            }
            return;
        }

        if (!ServerFetchTask.running) {
            if (vpnManager.reconnecting) {
                vpnManager.serverSwitchCount++;
            }
            new ServerFetchTask(context, true).start();
        } else {
            ServerFetchTask.pendingRefresh = true;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the refresh button is handled; the spinner is turned on first so it shows while
        // refreshServers works.
        if (view == refreshButton ) {
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
            refreshServers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) {
            Log.d(">>>>>.....", i + " : " + trace[i].toString());
        }

        Log.d(">>>>----", "serverList_act_oncreate ");
        MyApplicationContext.analytics.logEvent("serverList_act_oncreate", MyApplicationContext.analyticsBundle);
        // An interstitial is requested on every creation with the tag "serverListAct", before any
        // views are bound.
        InterstitialAdManager.showInterstitial(this, "serverListAct");

        backButton = (ImageView) findViewById(R.id.toolbar_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nativeBannerLayout = findViewById(R.id.native_banner_ad_layout_fb);
        fbBannerText = findViewById(R.id.txt_fb_native_banner);
        googleNativeLayout = findViewById(R.id.frame_layout_google_native);

        // When AdConfig.isFacebookFirst holds, both ad layouts are hidden, the text is shown, and
        // a native banner loads with a listener given this activity and the ad. Otherwise both
        // layouts are shown. Either way, loadNativeAd runs next.
        if(AdConfig.isFacebookFirst(ServerListActivity.this))
        {
            googleNativeLayout.setVisibility(View.GONE);
            nativeBannerLayout.setVisibility(View.GONE);
            fbBannerText.setVisibility(View.VISIBLE);

            NativeBannerAd fbNativeBannerAd = new NativeBannerAd(this, "CAROUSEL_IMG_SQUARE_APP_INSTALL#YOUR_PLACEMENT_ID--");
            fbNativeBannerAd.setAdListener(new FacebookServerListAdListener(ServerListActivity.this,fbNativeBannerAd));
            fbNativeBannerAd.loadAd();
        }
        else
        {
            googleNativeLayout.setVisibility(View.VISIBLE);
            nativeBannerLayout.setVisibility(View.VISIBLE);
            fbBannerText.setVisibility(View.VISIBLE);
        }
        loadNativeAd();

        vpnManager = VpnManager.instance;

        // Read before viewPager.setAdapter, because getItem depends on it.
        vipOnCreate = NetworkChecker.isVip(this);

        if (getIntent() != null) {
            getIntent().getBooleanExtra("purchase", true);
        }

        refreshButton = (ImageView) findViewById(R.id.services_tb_refresh);

        swipeRefresh = (SignalSwipeRefreshLayout) findViewById(R.id.service_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        tabSelect = (TabSelectView) findViewById(R.id.tab_select);
        tabSelect.setup();

        // Both fragments must exist before the adapter is set, since getItem returns these
        // instances.
        primaryFragment = new ServerListFragment();
        secondaryFragment = new ServerListFragment();

        viewPager = (ViewPager) findViewById(R.id.service_viewpager);
        viewPager.setAdapter(new ServicesPagerAdapter(getFragmentStack()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When vipOnCreate is true the mapping is swapped: page 0 shows
                // secondaryFragment.
                if (vipOnCreate) {
                    currentFragment = position == 0 ? secondaryFragment : primaryFragment;
                } else {
                    currentFragment = position == 0 ? primaryFragment : secondaryFragment;
                }
                // On every page change the swipe layout is pointed at the shown fragment's
                // listView.
                swipeRefresh.setScrollableChildView(currentFragment.listView);
                // Keeps the tab view's selected index and text color in step with swipes made on
                // the pager.
                if (tabSelect.selectIndex != position) {
                    tabSelect.selectIndex = position;
                }
                tabSelect.setSelectTextColor(position);
            }
        });

        // Selecting page 0 on a new pager does not call onPageSelected, so currentFragment is set
        // here by the same mapping and the tab color is set by hand.
        viewPager.setCurrentItem(0);
        tabSelect.setSelectTextColor(0);
        currentFragment = vipOnCreate ? secondaryFragment : primaryFragment;
        refreshButton.setOnClickListener(this);

        IntentFilter filter = new IntentFilter("handler_operation_on_mainactivity");
        receiver = new ServerReceiver();
        // The receiver is registered last, because onReceive uses vpnManager, swipeRefresh and
        // both fragments, which must already exist.
        registerReceiver(receiver, filter);
    }


    @Override
    public void onResume() {
        super.onResume();

        // VIP status changed since creation, so both lists reload from vpnManager.serverConfig
        // while the page mapping stays as created; any exception is swallowed.
        if (vipOnCreate != NetworkChecker.isVip(context))
        {
            try {
                Log.e("tttt", "==onResume ==");
                refreshLists(vpnManager.serverConfig);
            } catch (Exception e) { }
        }
    }

    /**
     * A swipe refresh runs a PingValidateTask. onPrepare turns the spinner on, onSuccess reloads
     * both lists and stops it unless the screen is destroyed, and onError stops it.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setScrollableChildView(currentFragment.listView);
        BaseTask task = new PingValidateTask();
        task.setListener(new BaseTask.OnTaskListener() {
            @Override
            public void onPrepare() {
                swipeRefresh.setRefreshing(true);
            }

            @Override
            public void onSuccess(Object o) {
                Log.e("tttt", "==onSuccess ==" +(!destroyed));
                if (!destroyed){
                    refreshLists(vpnManager.serverConfig);
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onError() {
                Log.e("tttt", "==setRefreshing ==");
                swipeRefresh.setRefreshing(false);
            }
        });
        task.execute();
    }

    @Override
    public void onDestroy() {
        // receiver is null only if onCreate stopped before creating it.
        if(receiver!=null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Loads a Google small native ad into googleNativeLayout; GoogleBannerLoadListener shows it
     * and ServerListBannerFailListener handles no fill.
     */
    public void loadNativeAd() {
        AdLoaderHandle handle = new AdLoaderBuilder(MobileAdsHolder.instance.core, this,
                AdConfig.smallNativeId, new AdapterCreator()).create(this, false);
        // One try covers all three steps, so a RemoteException from any of them skips the rest,
        // including the load request.
        try {
            handle.addNativeAdListener(new NativeAdListenerWrapper(new GoogleBannerLoadListener(this)));
            handle.setAdListener(new AdListenerWrapper(new ServerListBannerFailListener(this)));
            new NativeAdLoader(this, handle.createLoader()).loadAd(new AdRequestOptions.Builder().build());
        } catch (RemoteException e) {
            AdLog.error("Failed to build AdLoader.", e);
        }
    }

    @Override
    public void onTabSelected(int index) {
        // When the index differs from the current page, setCurrentItem fires onPageSelected, which
        // updates currentFragment and the tab color.
        viewPager.setCurrentItem(index);
    }

    @Override
    public boolean hasBackNavigation() {
        return true;
    }

}
