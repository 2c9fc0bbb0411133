// Stand-in for the browser-tab SDK's service client: the connected service and its component.
package app.service;

import android.content.ComponentName;

import remote.ServiceInterface;

public abstract class ReportResult {
    public final ServiceInterface service;
    public final ComponentName componentName;

    public ReportResult(ServiceInterface service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }
}
