// Stand-in for the ad SDK's ad data carried by an AdEvent; its callers use none of its members.
package app.report;

public final class AdData {
}
