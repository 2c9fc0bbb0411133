/*
 * Chooses a Serializer by an int format code.
 */
package app.report;

public interface ParserFactory<T> {
    /**
     * Returns a serializer of T for the given format.
     */
    public Serializer<T> createParser(int format);
}
