// Stand-in for the ad SDK's signal listener type; its callers call none of it.
package ads;

public interface SignalListener {
}
