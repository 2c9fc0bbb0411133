/*
 * A Robolectric shadow of VpnService.Builder that only classes naming it in @Config(shadows = ...)
 * get, as NativeAdsTest does. The @RealObject field holds the builder being shadowed, so
 * addDisallowedApplication can return it and calls can still chain.
 */
package testsupport;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test code standing for the device: the OS hands the VPN service a tun descriptor from
 * establish(), which Robolectric leaves null. This one is the read end of a pipe. The OS also
 * checks that an app left out of the VPN is installed, which Robolectric's builder cannot do.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        return ParcelFileDescriptor.createPipe()[0];
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName)
            throws PackageManager.NameNotFoundException {
        // getApplicationInfo throws NameNotFoundException for a package not installed in
        // Robolectric's package manager, and the exception leaves addDisallowedApplication
        // unchanged.
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        return builder;
    }
}
