// Stand-in for the ad SDK's base of AdIdInfoImpl; its callers use none of its members.
package app.task;

public class BaseTask {
}
