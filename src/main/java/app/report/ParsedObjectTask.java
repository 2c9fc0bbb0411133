package app.report;

public final class ParsedObjectTask<ObjectType>
    extends DataTask
{

    /**
     * Keeps the parser and passes the name and id to DataTask.
     */
    public ParsedObjectTask(Serializer<ObjectType> parser, String name, long id)
    {
        super(name, id);
        this.parser = parser;
    }

    /**
     * Takes DataTask's name, not this class's.
     */
    public static final String TAG = DataTask.class.getSimpleName();
    public final Serializer<ObjectType> parser;

}
