package testsupport;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test code standing for the device: the OS hands the VPN service a tun descriptor from
 * establish(), which Robolectric leaves null. This one is the read end of a pipe.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        return ParcelFileDescriptor.createPipe()[0];
    }
}
