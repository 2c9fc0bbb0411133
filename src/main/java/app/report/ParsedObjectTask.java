package app.report;

public final class ParsedObjectTask<ObjectType>
    extends DataTask
{

    /**
     * Keeps the parser and passes the string and long to DataTask.
     */
    public ParsedObjectTask(Serializer<ObjectType> parser2, String s, long l)
    {
        super(s, l);
        parser = parser2;
    }

    /**
     * Takes DataTask's name, not this class's.
     */
    public static final String TAG = DataTask.class.getSimpleName();
    public final Serializer<ObjectType> parser;

}
