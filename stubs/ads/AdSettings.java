// Stand-in for the ad SDK's settings: every switch starts on.
package ads;

import java.util.EnumMap;
import java.util.Map;

public final class AdSettings {
    public static final AdSettings instance = new AdSettings();

    public final Map<Flags, Boolean> flags = new EnumMap<>(Flags.class);

    public AdSettings() {
        for (Flags flag : Flags.values()) {
            flags.put(flag, Boolean.TRUE);
        }
    }
}
