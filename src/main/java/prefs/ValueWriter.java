/*
 * Fixes WriterBase's second type argument to PrefEditor and adds no members of its own.
 */
package prefs;

public interface ValueWriter<T> extends WriterBase<T, PrefEditor> {
}
