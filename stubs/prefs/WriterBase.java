// Stand-in for the preferences library's writer base, binding a value type to a target type;
// its callers use no members.
package prefs;

public interface WriterBase<T, E> {
}
