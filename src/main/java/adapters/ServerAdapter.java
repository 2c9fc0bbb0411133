package adapters;

import android.widget.BaseAdapter;

/**
 * Base of the server list adapters.
 */
public abstract class ServerAdapter extends BaseAdapter {

    /** Told about the list's rows; every callback is optional. */
    public interface AdapterListener {
    }
}
