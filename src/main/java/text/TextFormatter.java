/*
 * Static helpers that wrap string concatenation and StringBuilder appends.
 */
package text;

/**
 * Small string-building helpers.
 */
public class TextFormatter {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatInt(String text, int value) {
        return text + value;
    }

    public static String appendAndGet(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        // Returns the builder's whole content, including anything appended earlier, and leaves sb
        // modified.
        return sb.toString();
    }
}
