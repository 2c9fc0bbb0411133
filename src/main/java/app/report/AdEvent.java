/*
 * Event that pairs an integer event type with its ad data.
 */
package app.report;

public final class AdEvent extends BaseEvent {
    public int type;
    public AdData adEvent;

    public AdEvent() {
        super("com.flurry.android.impl.ads.AdEvent");
    }
}
