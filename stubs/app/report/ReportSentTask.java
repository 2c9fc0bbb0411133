// Stand-in for the analytics SDK's task that records an accepted log report with its token.
package app.report;

public final class ReportSentTask extends SafeTask {
    public final SdkLogSender sender;
    public final String reportId;
    public final String token;

    public ReportSentTask(SdkLogSender sender, String reportId, String token) {
        this.sender = sender;
        this.reportId = reportId;
        this.token = token;
    }

    @Override
    public void execute() {
        synchronized (sender) {
            sender.sentReports.put(reportId, token);
        }
    }
}
