// Stand-in for the analytics SDK's data observer, told of each update of the data it watches.
package app.report;

public interface DataObserver<T> {
    void onUpdate(T data);
}
