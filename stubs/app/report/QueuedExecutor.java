// Stand-in for the analytics SDK's queued executor: runs the tasks dispatched to it on one
// low-priority named thread, taking them in the order of the queue it is given.
package app.report;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QueuedExecutor<T extends Runnable> {
    public final ThreadPoolExecutor executor;

    public QueuedExecutor(String name, TimeUnit unit, BlockingQueue<Runnable> queue) {
        executor = new ThreadPoolExecutor(1, 1, 5000, unit, queue, new NamedThreadFactory(name));
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the task, which works for the given owner. */
    public void dispatch(Object owner, T task) {
        executor.execute(task);
    }
}
