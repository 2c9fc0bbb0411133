// Stand-in for the ad SDK's callbacks of a shown ad (also the overlay's listener); the callers
// call none.
package ads;

public interface AdCallbacks {
}
