/*
 * One tracking event: a type name, string parameters and a time offset, printed as a block in
 * braces.
 */
package app.report;

import java.util.Map;

public final class TrackingEvent
{

    public final String toString()
    {
        // The params map prints with Map.toString, so its entries appear in the map's own
        // iteration order.
        return (new StringBuilder("\n { \n type ")).append(type).append(",\n params ").append(params).append(",\n timeOffset ").append(timeOffset).append("\n } \n").toString();
    }

    public String type;
    public Map<String, String> params;
    public long timeOffset;
}
