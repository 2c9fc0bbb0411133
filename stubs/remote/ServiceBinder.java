// Stand-in for the browser-tab SDK's callback binder interface and its local binder base.
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ServiceBinder extends IInterface {
    abstract class ServiceBase extends Binder implements ServiceBinder {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
