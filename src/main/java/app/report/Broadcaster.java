/*
 * Fans out ad-id updates: the static observer ignores the data it receives and calls onEvent on
 * every listener in the shared static list, in the order they were added.
 */
package app.report;

import privacy.AdIdInfo;

import java.util.ArrayList;
import java.util.List;

public final class Broadcaster
{

    public static DataObserver<AdIdInfo> listener = new DataObserver() {

        @Override
        public final void onUpdate(Object data)
        {
            // Listeners learn only that an update happened. They must read the new AdIdInfo from
            // elsewhere.
            for (Listener l : listeners) l.onEvent();
        }

    };
    public static List<Listener> listeners = new ArrayList<Listener>();

    public static interface Listener
    {
        public abstract void onEvent();
    }
}
