// Stand-in for the analytics SDK's weak task wrapper: runs the task it refers to while that is
// still alive.
package app.report;

import java.lang.ref.WeakReference;

public final class WeakTaskWrapper implements Runnable {
    public final WeakReference<Runnable> reference;

    public WeakTaskWrapper(Runnable task) {
        reference = new WeakReference<>(task);
    }

    @Override
    public void run() {
        Runnable task = reference.get();
        if (task != null) {
            task.run();
        }
    }
}
