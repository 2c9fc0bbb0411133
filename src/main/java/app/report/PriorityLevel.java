package app.report;

/**
 * Lists the priority levels.
 */
public enum PriorityLevel {
    /**
     * Has no constants; the enum only holds LEVELS.
     */
    ;

    public static final int[] LEVELS = new int[] { 1, 2, 3, 4, 5 };
}
