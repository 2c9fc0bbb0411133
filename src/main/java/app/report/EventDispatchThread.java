package app.report;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

/**
 * Takes entries from the queue one at a time and hands each to the dispatcher on a
 * background-priority thread.
 */
public final class EventDispatchThread extends Thread {

    /** A reference to the dispatcher to be used for dispatching responses. */
    public final CacheEntries dispatcher;

    /** The queue from which entries will be read. */
    public final BlockingQueue<CacheEntries.CacheEntry> queue;

    /** Used to tell this thread to stop when it is interrupted. */
    public boolean stopped = false;

    /**
     * Creates a new dispatcher thread that reads entries from the given queue.
     */
    public EventDispatchThread(final CacheEntries dispatcher, final BlockingQueue<CacheEntries.CacheEntry> queue) {
        this.dispatcher = dispatcher;
        this.queue = queue;
    }

    @Override public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Only an interrupt with stopped set ends this loop. While the dispatcher is not running
        // it loops without blocking.
        for (; ; ) {
            try {
                // An interrupt between takes is handled as one during take, so stopped is checked.
                if (interrupted()) throw new InterruptedException();
                if (dispatcher.isRunning()) {
                    final CacheEntries.CacheEntry response = queue.take();
                    response.setStatus(3);
                    dispatcher.dispatch(response.target, response);
                }
            } catch (InterruptedException e) {
                // An interrupt without stopped set is absorbed and waiting resumes.
                if (stopped) return;
            }
        }
    }
}
