// Stand-in for the bottom-sheet library's state listener type; its implementer defines no members.
package callbacks;

public interface StateListener {
}
