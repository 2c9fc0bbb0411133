/*
 * Lazily created process-wide pool that runs submitted Runnables in the background.
 */
package signal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public ExecutorService executor;
    public static TaskExecutor instance;

    public static TaskExecutor getInstance() {
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
            return instance;
        }
    }

    public TaskExecutor() {
        // With an unbounded queue the pool stays at 4 core threads and queues extra tasks, so the
        // maximum of 10 and the 60 s keep-alive never apply.
        executor = new ThreadPoolExecutor(4, 10,
                60, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>());
    }

    public void execute(Runnable command) {
        // submit keeps anything the Runnable throws inside the returned Future, which is discarded
        // here.
        executor.submit(command);
    }

    public void shutdown() {
        // Later execute calls are rejected, and getInstance keeps returning this same instance.
        executor.shutdown();
    }
}
