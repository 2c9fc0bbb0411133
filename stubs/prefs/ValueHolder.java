// Stand-in for the preferences library's value holder, named only as a type argument.
package prefs;

public class ValueHolder {
}
