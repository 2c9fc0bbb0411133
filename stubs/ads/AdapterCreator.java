package ads;

/**
 * Stand-in for the Google Mobile Ads SDK's mediation adapter creator that a native ad loader is
 * built with. This stand-in mediates no other network, so it holds nothing.
 */
public class AdapterCreator {
}
