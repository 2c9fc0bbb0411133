/*
 * Comparator that orders Runnables by the attempts count of the SessionBase they are, or wrap
 * weakly, in ascending order. A null, anything that is neither a SessionBase nor a
 * WeakTaskWrapper, and a wrapper whose referent has been collected all get Integer.MAX_VALUE and
 * sort last.
 */
package app.report;

import java.util.Comparator;

public class PriorityComparator implements Comparator {
    public static final String TAG = PriorityComparator.class.getSimpleName();

    @Override
    public int compare(Object first, Object second) {
        int firstPriority = priorityOf((Runnable) first);
        int secondPriority = priorityOf((Runnable) second);
        // For example, priorities 2 and 5 give -1, 5 and 5 give 0, and 7 and 3 give 1.
        if (firstPriority >= secondPriority) {
            return firstPriority > secondPriority ? 1 : 0;
        }
        return -1;
    }

    public static int priorityOf(Runnable runnable) {
        SessionBase sessionBase;
        if (runnable == null) {
            return Integer.MAX_VALUE;
        }
        if (runnable instanceof WeakTaskWrapper) {
            // The weak referent is cast straight to SessionBase, so a WeakTaskWrapper is expected
            // to hold one.
            sessionBase = (SessionBase) ((WeakTaskWrapper) runnable).reference.get();
            if (sessionBase == null) {
                return Integer.MAX_VALUE;
            }
        } else {
            if (!(runnable instanceof SessionBase)) {
                return Integer.MAX_VALUE;
            }
            sessionBase = (SessionBase) runnable;
        }
        return sessionBase.attempts;
    }
}
