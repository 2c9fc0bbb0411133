/*
 * Thread-safe map of named values, where each name can have its own change listeners. Each public
 * method holds the instance lock, so listeners are called while that lock is held.
 */
package app.report;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ObservableStore
{

    public ObservableStore()
    {
        values = new HashMap<String, Object>();
        listeners = new HashMap<String, List<ValueListener>>();
    }

    public final synchronized void addListener(String name, ValueListener valuelistener)
    {
        if(TextUtils.isEmpty(name))
            return;
        List<ValueListener> list = listeners.get(name);
        // A name gets a new list on first use. Adding the same listener twice stores it twice, and
        // it is then called twice.
        if(list == null)
            list = new LinkedList<ValueListener>();
        list.add(valuelistener);
        listeners.put(name, list);
    }

    public final synchronized Object getValue(String name)
    {
        return values.get(name);
    }

    public final synchronized void setValue(String name, Object data)
    {
        if(TextUtils.isEmpty(name))
        	return;
        Object obj = values.get(name);
        // Returns without notifying when the value is unchanged, either the same reference or
        // equal. For example, setting an absent name to null does nothing, but setting a present
        // name to null removes it.
        if(!(data != obj && (data == null || !data.equals(obj))))
        	return;
        if(data == null)
            values.remove(name);
        else
            values.put(name, data);
        if(listeners.get(name) != null)
        {
            // Listeners receive the new value, which is null when the value was removed.
            for (ValueListener valuelistener : listeners.get(name)) valuelistener.onChanged(name, data);
        }
    }

    public Map<String, Object> values;
    public Map<String, List<ValueListener>> listeners;

    public static interface ValueListener
    {
        public abstract void onChanged(String name, Object data);
    }
}
