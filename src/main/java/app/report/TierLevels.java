/*
 * Constant table of the four tier levels, 1 through 4, in ascending order.
 */
package app.report;

public final class TierLevels {
    public static final int [] LEVELS = new int [] {
        1,
        2,
        3,
        4
    };
}
