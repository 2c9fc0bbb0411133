package tasks;

/**
 * Stand-in for the Google Play services task completion listener.
 */
public interface TaskCompleteListener<T> {
    void onTaskComplete(TaskResult<T> task);
}
