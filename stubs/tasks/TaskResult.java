package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play services task: a result that completes once. Its completion
 * listeners run on the main thread, also when added after completion.
 */
public class TaskResult<T> {
    private boolean complete;
    private T result;
    private final List<TaskCompleteListener<T>> listeners = new ArrayList<>();

    public synchronized boolean isSuccessful() {
        return complete;
    }

    /**
     * In this stub a second call overwrites the result, unlike Play services, which throws when a
     * task's result is set twice.
     */
    public void setResult(T result) {
        synchronized (this) {
            this.result = result;
            complete = true;
        }
        notifyListeners();
    }

    public TaskResult<T> addOnCompleteListener(TaskCompleteListener<T> listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        notifyListeners();
        return this;
    }

    private void notifyListeners() {
        final List<TaskCompleteListener<T>> ready;
        synchronized (this) {
            if (!complete) {
                return;
            }
            ready = new ArrayList<>(listeners);
            listeners.clear();
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (final TaskCompleteListener<T> listener : ready) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskComplete(TaskResult.this);
                }
            });
        }
    }
}
