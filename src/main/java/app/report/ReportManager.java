/*
 * Keeps a list of pending reports, persists it through a ReportStore and sends the reports one at
 * a time on the background handler, doubling the retry delay after each pass. The constructor
 * registers a network listener, then posts a task that loads stored reports and calls flush. flush
 * starts a pass by setting cursor to 0 and posting SendReportsTask. sendNext moves the cursor to
 * the next report not marked sending and hands it to send; when none is left, or the network is
 * down, saveReports persists the list, ends the pass and schedules the next flush. The shown code
 * changes this state only while holding the manager's monitor.
 */
package app.report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides a framework to store and dispatch reports with exponential backoff. Reports are
 * cached on disk.
 */
public abstract class ReportManager<T extends ReportSnapshot> {

    public final List<T> reports = new ArrayList<T>();

    public final ReportStore<List<T>> reportStore;

    /**
     * saveReports posts this after a delay to start the next retry pass.
     */
    public final Runnable flushTask = new SafeTask() {
        @Override public final void execute() {
            flush(ReportManager.this);
        }
    };

    /**
     * Restarts sending as soon as a connectivity event reports the network as connected.
     */
    public final EventListener<NetworkStateEvent> networkListener = new EventListener() {
        @Override public final void onEvent(final BaseEvent event) {
            if (((NetworkStateEvent) event).connected) {
                flush(ReportManager.this);
            }
        }
    };

    /**
     * Retry delay in ms: it is reset to 10000 when no reports remain or the manager is paused, and
     * doubled before each retry, so the retries wait 20000 ms, then 40000 ms.
     */
    public long delayMs;

    /**
     * Index of the next report to try in the current pass; -1 means no pass is running, and only
     * then does flush start one.
     */
    public int cursor;

    /**
     * When true, flush does nothing and saveReports resets the delay without scheduling a retry.
     */
    public boolean paused;

    public ReportManager() {
        ObserverRegistry.getInstance().addObserver("com.flurry.android.sdk.NetworkStateEvent", networkListener);
        // The factory is built from this manager cast to ReportSender, so a subclass must also
        // implement that interface or construction throws ClassCastException.
        reportStore = new ReportStore<List<T>>(
                CoreManager.getInstance().getApplicationContext().getFileStreamPath(".yflurryreporter"),
                ".yflurryreporter", 3,
                new ReportRequestFactory((ReportSender) this)
        );
        delayMs = 10000L;
        cursor = -1;
        CoreManager.getInstance().postOnBackgroundHandler(new SafeTask() {
            @Override public final void execute() {
                final List<T> reports = ReportManager.this.reports;
                synchronized (ReportManager.this) {
                    CommonUtils.checkBackgroundThread();
                    final List<T> loadedReports = reportStore.load();
                    if (loadedReports != null) {
                        reports.addAll(loadedReports);
                    }
                }
                flush(ReportManager.this);
            }
        });
    }

    public static void flush(final ReportManager sender) {
        synchronized (sender) {
            if (sender.paused) return;
            // A pass already in progress (cursor of 0 or more) is left to finish, so repeated
            // flushes do not start parallel passes.
            if (sender.cursor < 0) {
                sender.removeExpired();
                if (sender.reports.isEmpty()) {
                    sender.delayMs = 10000L;
                    sender.cursor = -1;
                } else {
                    sender.cursor = 0;
                    CoreManager.getInstance().postOnBackgroundHandler(new SendReportsTask(sender));
                }
            }
        }
    }

    public final synchronized void removeExpired() {
        for (final Iterator<? extends ReportSnapshot> iterator = reports.iterator(); iterator.hasNext();) {
            final ReportSnapshot report = iterator.next();
            // Removes reports marked sending, reports whose attempts exceed maxSends, and reports
            // past expiryTime that were tried at least once; an expired report never tried stays.
            if (report.sending || report.attempts > ((ReportSnapshot)report).maxSends
                    || (System.currentTimeMillis() > report.expiryTime && report.attempts > 0)) {
                iterator.remove();
            }
        }
    }

    public static void sendNext(final ReportManager sender) {
        synchronized (sender) {
            CommonUtils.checkBackgroundThread();
            ReportSnapshot reportInfo = null;
            if (NetworkStateReceiver.getInstance().connected) {
                // Skips reports already marked sending; with no network nothing is chosen and the
                // pass ends at once.
                while (sender.cursor < sender.reports.size()) {
                    reportInfo = (ReportSnapshot) sender.reports.get(sender.cursor++);
                    if (!reportInfo.sending) {
                        break;
                    }
                    reportInfo = null;
                }
            }
            if (reportInfo == null) {
                sender.saveReports();
            } else {
                ((ReportSender)sender).send((ReportSnapshot)reportInfo);
            }
        }
    }

    public final synchronized void scheduleReport(final T report) {
        // Marking the report lets the posted sendNext continue the pass past it from the current
        // cursor.
        report.sending = true;
        CoreManager.getInstance().postOnBackgroundHandler(new SafeTask() {
            @Override public final void execute() {
                ReportManager.sendNext(ReportManager.this);
            }
        });
    }

    public final void saveReports() {
        synchronized (this) {
            removeExpired();
            final List<T> reports = ReportManager.this.reports;
            synchronized (this) {
                CommonUtils.checkBackgroundThread();
                final List<T> reportsToSave = new ArrayList<T>(reports);
                reportStore.save(reportsToSave);
            }
            // When reports remain, the delay doubles before flushTask is posted, for example 10000
            // becomes 20000 ms.
            if (paused || reports.isEmpty()) {
                delayMs = 10000L;
            } else {
                delayMs = delayMs << 1;
                CoreManager.getInstance().postOnBackgroundHandlerDelayed(flushTask, delayMs);
            }
            // Ending the pass lets the next flush start a new one from index 0.
            cursor = -1;
        }
    }

    /**
     * Called by sendNext while the monitor is held, on the background thread.
     */
    public abstract void send(T report);
}
