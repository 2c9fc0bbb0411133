// Stand-in for the ad SDK's advertising-id info read from the device's default id service.
package app.report;

import privacy.AdIdInfo;

public class DefaultTask extends AdIdInfo {
    public DefaultTask(String id, boolean limitAdTracking) {
        super(id, limitAdTracking);
    }
}
