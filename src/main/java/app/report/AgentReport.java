/*
 * Holds the report sent by the agent: API key, agent version, timestamp, test-device flag, ids of
 * reported cached items and the ad session logs.
 */
package app.report;

import java.util.List;

public final class AgentReport
{

    public final String toString()
    {
        // Nested lists print through their elements' own toString, so each AdSession adds its own
        // block in braces inside this one.
        return (new StringBuilder("\n { \n apiKey ")).append(apiKey).append(",\n adReportedIds ").append(adReportedIds).append(",\n sdkAdLogs ").append(sdkAdLogs).append(",\n agentTimestamp ").append(agentTimestamp).append(",\n agentVersion ").append(agentVersion).append(",\n testDevice ").append(testDevice).append("\n } \n").toString();
    }

    public String agentVersion;
    public List<CachedItemInfo> adReportedIds;
    public List<AdSession> sdkAdLogs;
    public String apiKey;
    public boolean testDevice;
    public long agentTimestamp;
}
