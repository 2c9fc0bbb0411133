// Stand-in for the analytics SDK's stored-data task base: the data's name and id.
package app.report;

public class DataTask {
    public final String name;
    public final long id;

    public DataTask(String name, long id) {
        this.name = name;
        this.id = id;
    }
}
