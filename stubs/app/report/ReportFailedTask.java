// Stand-in for the analytics SDK's task that records a refused or failed log report.
package app.report;

public final class ReportFailedTask extends SafeTask {
    public final SdkLogSender sender;
    public final String reportId;

    public ReportFailedTask(SdkLogSender sender, String reportId) {
        this.sender = sender;
        this.reportId = reportId;
    }

    @Override
    public void execute() {
        synchronized (sender) {
            sender.failedReports.add(reportId);
        }
    }
}
