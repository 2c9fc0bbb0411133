/*
 * Event that carries an ad configuration to listeners under a fixed name.
 */
package app.report;

import config.AdConfig;

public final class AdConfigurationEvent extends BaseEvent {

    public AdConfig config;

    public AdConfigurationEvent() {
        super("com.flurry.android.sdk.AdConfigurationEvent");
    }
}
