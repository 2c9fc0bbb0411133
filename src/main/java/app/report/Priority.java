/*
 * Ordering stub: compareTo returns 0, so any two priorities compare as equal.
 */
package app.report;

public final class Priority implements Comparable<Priority> {

    @Override
    public int compareTo(Priority other) {
        return 0;
    }
}
