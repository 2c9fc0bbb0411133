/*
 * Single shared executor for HTTP requests, built on QueuedExecutor with a priority queue.
 */
package app.report;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class RequestDispatcher extends QueuedExecutor<HttpRequestMethod>
{

    public RequestDispatcher()
    {
        // The queue starts with capacity 11 and takes requests in the order set by
        // PriorityComparator.
        super(RequestDispatcher.class.getName(), TimeUnit.MILLISECONDS, new PriorityBlockingQueue(11, new PriorityComparator()));
    }

    public static synchronized RequestDispatcher getInstance()
    {
        // Created lazily on the first call. The class lock ensures concurrent first calls build
        // only one instance.
        if(instance == null)
            instance = new RequestDispatcher();
        return instance;
    }

    public static RequestDispatcher instance;
}
