// Stand-in for the ad SDK's options of a full-screen overlay.
package adruntime;

public final class OverlayOptions {
    public final boolean first;
    public final boolean locked;
    public final boolean showBackground;
    public final boolean immersive;
    public final boolean fullscreen;

    public OverlayOptions(boolean first, boolean locked, boolean showBackground, boolean immersive, boolean fullscreen) {
        this.first = first;
        this.locked = locked;
        this.showBackground = showBackground;
        this.immersive = immersive;
        this.fullscreen = fullscreen;
    }
}
