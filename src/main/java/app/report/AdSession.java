/*
 * Holds one ad session: a numeric id, a log GUID and the tracking events recorded for it, printed
 * as a block in braces.
 */
package app.report;

import java.util.List;

public final class AdSession
{

    public final String toString()
    {
        // The event list is printed with List.toString, so each TrackingEvent appears as its own
        // nested block.
        return (new StringBuilder("\n { \n sessionId ")).append(sessionId).append(",\n adLogGUID ").append(adLogGUID).append(",\n sdkAdEvents ").append(sdkAdEvents).append("\n } \n").toString();
    }

    public String adLogGUID;
    public List<TrackingEvent> sdkAdEvents;
    public long sessionId;
}
