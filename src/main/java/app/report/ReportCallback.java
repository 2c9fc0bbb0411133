/*
 * Callback that receives a report result and is told when sending is ready.
 */
package app.report;

import app.service.ReportResult;

public interface ReportCallback {

    void onResult(ReportResult result);
    void onReady();

}
