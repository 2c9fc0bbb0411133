// Stand-in for the ad SDK's lazy provider of a dependency.
package ads;

public interface LazyProvider<T> {
    T get();
}
