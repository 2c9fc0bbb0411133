// Stand-in for the SDK's settings type, only held by ClientCache.
package settings;

public class Settings {
}
