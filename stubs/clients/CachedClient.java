// Stand-in for the SDK's cached client type, named only as a map value.
package clients;

public class CachedClient {
}
