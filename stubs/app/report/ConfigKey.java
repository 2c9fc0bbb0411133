// Stand-in for the analytics SDK's id-store key: the numeric kind of an id.
package app.report;

public final class ConfigKey {
    public final int id;

    public ConfigKey(int id) {
        this.id = id;
    }
}
