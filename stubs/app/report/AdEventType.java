// Stand-in for the ad SDK's ad event types that the report fragments log.
package app.report;

public enum AdEventType {
    EV_SEND_URL_STATUS_RESULT,
    EV_REWARD_GRANTED
}
