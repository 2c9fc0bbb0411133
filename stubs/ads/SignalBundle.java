// Stand-in for the ad SDK's set of signals of ad content.
package ads;

import java.util.Set;

public final class SignalBundle {
    public final Set<?> signals;

    public SignalBundle(Set<?> signals) {
        this.signals = signals;
    }
}
