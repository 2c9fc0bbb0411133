// Stand-in for the message library's message base and its extension type.
package ads;

public abstract class MessageBase {
    /** An extension field of a message; the registry only keeps them. */
    public static class Extension<C, T> {
    }
}
