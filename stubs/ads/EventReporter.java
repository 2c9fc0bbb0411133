// Stand-in for the ad SDK's event reporter: keeps the events it is given.
package ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class EventReporter {
    public static final List<AdEvents.Event.Type> reported = new ArrayList<>();

    public final Context context;
    public final Object config;

    public EventReporter(Context context, Object config) {
        this.context = context;
        this.config = config;
    }

    public void report(AdEvents.Event.Type type) {
        synchronized (reported) {
            reported.add(type);
        }
    }
}
