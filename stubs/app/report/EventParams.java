// Stand-in for the ad SDK's payload of an AdViewEvent; its callers use none of its members.
package app.report;

public final class EventParams {
}
