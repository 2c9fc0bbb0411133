package app.report;

import java.util.concurrent.ThreadFactory;

/**
 * Custom thread factory with own thread group and low priority.
 */
public final class NamedThreadFactory
    implements ThreadFactory
{
    /** Gets a new Thread instance. */
    public final Thread newThread(Runnable r)
    {
    	Thread thread = new Thread(group, r);
        // Names take the form group:threadId. For example, group net with thread id 42 gives
        // net:42.
        thread.setName((new StringBuilder()).append(group.getName()).append(":").append(thread.getId()).toString());
        thread.setPriority(priority);
        return thread;
    }

    /**
     * Constructor for objects of type NamedThreadFactory.
     * @param name String with the group name.
     */
    public NamedThreadFactory(String name)
    {
    	// Each factory gets its own group.
    	this.group = new ThreadGroup(name);
        // 1 equals Thread.MIN_PRIORITY, so these threads yield to normal work.
        this.priority = 1;
    }

    public final ThreadGroup group;
    public final int priority;
}
