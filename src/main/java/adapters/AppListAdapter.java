/*
 * Binds a list of AppInfo to rows with an icon, a name and a check box whose state is read from
 * disabledPackages at bind time. The owning screen fills apps and disabledPackages and gets taps
 * and check changes through onItemClickListener; the adapter itself never writes either
 * collection. Attaching to a RecyclerView asks the callback to rescan the apps, and on every bind
 * the callback also decides whether the check boxes show.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.veltazo.lib.utils.model.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of installed apps; a checked row is a package in disabledPackages (kept out of the VPN).
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {

    /**
     * Both callbacks get the holder's adapter position as read when the event happens, not the
     * position the row was bound at, so they stay correct after rows move.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);

        void onItemCheckedChange(View itemView, int position, boolean isChecked);
    }

    /**
     * Used only to get a LayoutInflater for the rows.
     */
    public Context context;
    public AppListCallback callback;
    /**
     * The rows shown, indexed by adapter position; getItemCount is its size.
     */
    public List<AppInfo> apps = new ArrayList<>();
    /**
     * Package names whose rows bind as checked; nothing here adds or removes entries, so a check
     * change lasts past a rebind only if the listener records it in this set.
     */
    public Set<String> disabledPackages = new HashSet<>();
    public OnItemClickListener onItemClickListener;

    public AppListAdapter(Context context, AppListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public CheckBox check;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            name = itemView.findViewById(R.id.item_name);
            check = itemView.findViewById(R.id.item_check);
        }
    }

    /** The list loads when it is first shown. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // This runs on every attach, so attaching the adapter again starts another scan.
        callback.reloadApps();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        AppInfo info = apps.get(position);
        holder.icon.setImageDrawable(info.getIcon());
        holder.name.setText(info.getAppName());
        // Asked on every bind, so a change in the callback's answer shows on rows as they are
        // rebound.
        holder.check.setVisibility(callback.isSelectAllVisible() ? View.VISIBLE : View.GONE);
        // The old listener is removed first because a recycled holder still carries the lambda of
        // its previous row, and the setChecked below would otherwise report a change the user
        // never made.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(disabledPackages.contains(info.getPackageName()));
        holder.check.setOnCheckedChangeListener((button, isChecked) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemCheckedChange(holder.itemView, holder.getAdapterPosition(), isChecked);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            // Tapping anywhere on the row toggles the box, which fires onItemCheckedChange before
            // onItemClick is called.
            holder.check.toggle();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
