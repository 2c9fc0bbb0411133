// Stand-in for the browser-tab SDK's remote service interface: a wrapper of the service's binder.
package remote;

import android.os.IBinder;
import android.os.IInterface;

public interface ServiceInterface extends IInterface {
    final class ServiceStub {
        /** Wraps the binder the service returned; null stays null. */
        public static ServiceInterface asInterface(IBinder binder) {
            // This stub skips queryLocalInterface, which an AIDL asInterface tries before
            // wrapping.
            return binder == null ? null : () -> binder;
        }
    }
}
