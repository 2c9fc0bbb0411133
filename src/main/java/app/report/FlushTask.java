package app.report;

/**
 * A safe task that flushes the outstanding data.
 */
public final class FlushTask extends SafeTask {

    public final ReportManager manager;

    public FlushTask(final ReportManager manager) {
        this.manager = manager;
    }

    /**
     * Uses the same flush entry point, so it does nothing while the manager is paused.
     */
    @Override public final void execute() {
        ReportManager.flush(manager);
    }
}
