package app.report;

/**
 * Returns a parser handle for the given integer format.
 */
public interface ParserFactory<T> {
    public RequestHandle<T> createParser(int format);
}
