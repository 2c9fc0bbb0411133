/*
 * Fixes WriterBase's second type argument to ValueHolder and adds no members of its own.
 */
package prefs;

public interface ObjectWriter<T> extends WriterBase<T, ValueHolder> {
}
