/*
 * Fragment that shows the servers from VpnManager's config, with a header row for automatic
 * best-server selection and a refresh panel shown when the list is empty or the user is blocked.
 * onAttach stores the host activity and the VpnManager singleton. onViewCreated then finds the
 * views, builds the adapter through the subclass's createAdapter and fills it from
 * vpnManager.serverConfig. A header click sets mode 0 and hands the best server to the activity; a
 * row click sets mode 1 and hands over the chosen server; the refresh button starts
 * activity.refreshServers.
 */
package app.serverlist;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.ServerListActivity;
import com.veltazo.lib.utils.ViewUtil;

import java.util.List;

import adapters.DefaultServerAdapter;
import adapters.ServerAdapter;
import ads.AdLog;
import response.ServerConfig;
import fragments.BaseFragment;
import model.ServerNode;
import app.vpn.VpnManager;

public abstract class BaseServerListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
  public VpnManager vpnManager;
  public ServerListActivity activity;
  public FrameLayout illegalUserLayout;
  public FrameLayout headerLayout;
  public View headerView;
  public ListView listView;
  public ServerAdapter adapter;

  /**
   * updateServerList and onViewCreated cast the result to DefaultServerAdapter, so returning any
   * other type fails with ClassCastException.
   */
  public abstract ServerAdapter createAdapter();

  // Shows the refresh layout instead of the list when there are no servers or the user is blocked.
  public final void updateEmptyView() {
    // Returns early while the fragment is not attached to an activity.
    if (!isAdded()) {
      return;
    }

    if (adapter == null) {
      adapter = createAdapter();
    }

    // With a null adapter, the refresh layout shows only if the user is blocked; otherwise the
    // list stays visible.
    if ((adapter != null && adapter.getCount() <= 0) || VpnManager.instance.isBlocked()) {
      ViewUtil.showView(illegalUserLayout);
      ViewUtil.hideView(listView);
    } else {
      ViewUtil.hideView(illegalUserLayout);
      ViewUtil.showView(listView);
    }
  }

  public void updateServerList(ServerConfig config) {
    if (!isAdded()) {
      return;
    }

    if (adapter == null) {
      adapter = createAdapter();
    }

    if (adapter != null) {
      // Relies on createAdapter returning a DefaultServerAdapter.
      DefaultServerAdapter serverAdapter = (DefaultServerAdapter) adapter;

      // A null config or server list keeps the current items; only the notify and the empty-view
      // update run.
      if (config != null && config.servers != null) {
        serverAdapter.servers.clear();
        // The same timestamp is stored on the adapter and passed to the filter, so updateTime
        // matches the moment the list was filtered.
        long timestamp = serverAdapter.updateTime = AdLog.currentTime();
        serverAdapter.servers.addAll(AdLog.filterNodes(config.servers, timestamp, false));
      }

      serverAdapter.notifyDataSetChanged();
    }

    updateEmptyView();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Returning null means no view exists, so onViewCreated does not run for this fragment.
    if (getActivity() == null) {
      return null;
    }

    return inflater.inflate(R.layout.fragment_server_list, container, false);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Fails with ClassCastException if the host is not a ServerListActivity.
    activity = (ServerListActivity) context;
    vpnManager = VpnManager.instance;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    headerView = View.inflate(activity, R.layout.server_list_header, null);
    listView = (ListView) view.findViewById(R.id.server_list);
    illegalUserLayout = (FrameLayout) view.findViewById(R.id.illegal_user_layout);
    adapter = createAdapter();
    Log.e("tttt", "==222 ==");
    // The adapter is filled before setAdapter, so the list first draws with the current servers.
    updateServerList(vpnManager.serverConfig);
    listView.addHeaderView(headerView, null, false);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    headerLayout = (FrameLayout) headerView.findViewById(R.id.header_layout);
    // Header background: mode 0 gets bg_color, and so does mode 1 while connected to a non-custom
    // node missing from the current server list; every other case keeps the layout's own
    // background.
    if (vpnManager.mode == 0) {
      headerLayout.setBackgroundResource(R.color.bg_color);
    } else if (vpnManager.isConnected()) {
      if (vpnManager.mode == 1 && !vpnManager.currentNode.isCustom) {
        ServerConfig serverConfig = vpnManager.serverConfig;
        List<ServerNode> servers = serverConfig != null ? serverConfig.servers : null;

        if (!AdLog.containsServer(vpnManager.currentNode, servers)) {
          headerLayout.setBackgroundResource(R.color.bg_color);
        }
      }
    }

    headerLayout.setOnClickListener(this);
    ((DefaultServerAdapter) adapter).listener = new ServerAdapter.AdapterListener() {};
    updateEmptyView();
    illegalUserLayout.findViewById(R.id.btn_refresh).setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    if (view == headerLayout) {
      // Best-server selection runs only when at least one server is listed.
      if (adapter != null && adapter.getCount() > 0) {
        vpnManager.mode = 0;
        activity.handleResult(AdLog.selectBestServer(vpnManager.serverConfig, false));
      }
    } else if (view == illegalUserLayout.findViewById(R.id.btn_refresh)) {
      // Starts the activity's spinner only if it is not already showing, then requests a refresh
      // either way.
      if (!activity.swipeRefresh.isRefreshing()) {
        activity.swipeRefresh.setRefreshing(true);
      }

      activity.refreshServers();
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    try {
      vpnManager.mode = 1;
      // Because a header view was added, parent.getAdapter() is the ListView's header-wrapping
      // adapter, so position counts the header row and getItem maps it back to the right server.
      activity.handleResult(AdLog.selectServer(
          (ServerNode) parent.getAdapter().getItem(position),
          VpnManager.instance.serverConfig));
      AdLog.logEvent(activity, "server_3_user_changerserver",
          AdLog.getEventParams(activity));
    } catch (Throwable throwable) {
      com.veltazo.lib.utils.Log.printException(throwable);
    }
  }
}
