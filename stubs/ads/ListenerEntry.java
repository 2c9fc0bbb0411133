// Stand-in for the ad SDK's registered listener entry.
package ads;

public final class ListenerEntry<T> {
    public final T listener;

    public ListenerEntry(T listener) {
        this.listener = listener;
    }
}
