/*
 * Adapts a list of ServerNode to list rows, inflating item_server only when no view is offered for
 * reuse. Each row shows a flag looked up from the node's country code, a name built by nodeName
 * and the node's last latency. flagRes and nodeName are static and take the node directly, so they
 * need no adapter instance.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.ServerNode;

/**
 * One row per server: its flag, country and city, and its last ping.
 */
public class DefaultServerAdapter extends ServerAdapter {
    public Context context;
    /**
     * The rows shown; getCount, getItem and getView all index into it by position.
     */
    public List<ServerNode> servers = new ArrayList<>();
    /** When the shown list was filtered (ms since 1970). */
    public long updateTime;
    public AdapterListener listener;

    public DefaultServerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public ServerNode getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a server when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view keeps its old content until the three setters below overwrite every field
        // of the row.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_server, parent, false);
        // A negative latency, as set for a failed ping, shows as "--"; zero or more shows in
        // milliseconds, e.g. 42 gives "42 ms".
        ServerNode node = getItem(position);
        ((ImageView) view.findViewById(R.id.item_flag)).setImageResource(flagRes(context, node));
        ((TextView) view.findViewById(R.id.item_name)).setText(nodeName(node));
        ((TextView) view.findViewById(R.id.item_ping)).setText(node.latency >= 0 ? node.latency + " ms" : "--");
        return view;
    }

    /** The node's flag_<country code> drawable, or the plain server icon when there is none. */
    public static int flagRes(Context context, ServerNode node) {
        // getIdentifier returns 0 when no drawable has that name; e.g. country code "DE" looks up
        // flag_de.
        int flag = context.getResources().getIdentifier(
                "flag_" + node.countryCode.toLowerCase(Locale.US), "drawable", context.getPackageName());
        return flag != 0 ? flag : R.drawable.o_servers_ic;
    }

    /** "Country - City", or the country alone when the node names no city. */
    public static String nodeName(ServerNode node) {
        // E.g. country "Japan" with city "Tokyo" gives "Japan - Tokyo"; a null or empty city gives
        // just "Japan".
        return TextUtils.isEmpty(node.city) ? node.country : node.country + " - " + node.city;
    }
}
