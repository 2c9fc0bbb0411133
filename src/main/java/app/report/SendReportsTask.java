package app.report;

/**
 * A safe task that sends the next report.
 */
public final class SendReportsTask extends SafeTask {

    public final ReportManager manager;

    public SendReportsTask(final ReportManager manager) {
        this.manager = manager;
    }

    /**
     * Sends at most one report, or saves and ends the pass if none remain.
     */
    @Override public final void execute() {
        ReportManager.sendNext(manager);
    }

}
