/*
 * Turns cached items into report sessions and turns a config byte map into type and id records.
 * convertEntries locks each item while it walks that item's records, so the records list is read
 * under the item's monitor. Each valid record becomes a TrackingEvent with its own copy of the
 * parameters. readSnapshotInfos makes one CachedItemInfo for each entry of the map from
 * ConfigBytes, keeping the integer key as the type and converting the bytes to text with
 * CommonUtils.bytesToLatin1.
 */
package app.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheEntryMapper {
    static {
        new AtomicInteger(0);
    }

    public static List<AdSession> convertEntries(List<CacheItem> items) {
        ArrayList<AdSession> result = new ArrayList<>();
        
        for (CacheItem item : items) {
            AdSession session = new AdSession();
            session.sessionId = item.sessionId;
            // A null GUID becomes the empty string, so adLogGUID is never null in the output.
            session.adLogGUID = item.adLogGuid != null ? item.adLogGuid : "";
            
            ArrayList<TrackingEvent> events = new ArrayList<>();
            synchronized (item) {
                for (CacheRecord record : item.records) {
                    if (record.valid) {
                        TrackingEvent event = new TrackingEvent();
                        event.type = record.type;
                        event.timeOffset = record.timeOffset;
                        Map<String, String> params = record.params;
                        // The parameters are copied into a new HashMap so the event does not share
                        // the record's map.
                        HashMap<String, String> paramsCopy = new HashMap<>();
                        paramsCopy.putAll(params);
                        event.params = paramsCopy;
                        events.add(event);
                    }
                }
            }
            
            session.sdkAdEvents = events;
            // An item whose records are all invalid, or that has none, gives an empty event list,
            // and its session is dropped. For example, items with 3, 0 and 2 valid records give
            // two sessions.
            if (events.size() > 0) {
                result.add(session);
            }
        }
        
        return result;
    }

    public static List<CachedItemInfo> readSnapshotInfos() {
        ArrayList<CachedItemInfo> result = new ArrayList<>();
        
        HashMap<Integer, byte[]> byteMap = (HashMap<Integer, byte[]>) ConfigBytes.toByteMap();
        for (Map.Entry<Integer, byte[]> entry : byteMap.entrySet()) {
            CachedItemInfo info = new CachedItemInfo();
            info.type = entry.getKey().intValue();
            info.id = CommonUtils.bytesToLatin1(entry.getValue());
            result.add(info);
        }
        
        return result;
    }
}
