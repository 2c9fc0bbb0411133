// Stand-in for the app-services SDK's app instance, passed to DataCollectionPreference.
package appcore;

public class AppInstance {
}
