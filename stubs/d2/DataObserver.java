// Stand-in for the analytics SDK's data observer, told of each update of the data it watches.
package d2;

public interface DataObserver<T> {
    void onUpdate(T data);
}
