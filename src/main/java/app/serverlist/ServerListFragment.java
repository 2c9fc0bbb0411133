/*
 * Concrete server list that builds a DefaultServerAdapter on the host activity, matching the cast
 * that updateServerList relies on.
 */
package app.serverlist;

import adapters.DefaultServerAdapter;
import adapters.ServerAdapter;

public class ServerListFragment extends BaseServerListFragment {
  @Override public ServerAdapter createAdapter() {
    return new DefaultServerAdapter(activity);
  }
}
