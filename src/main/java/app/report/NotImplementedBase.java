package app.report;

/**
 * Because execute is final, subclasses always inherit the throwing version.
 */
public class NotImplementedBase {
    /**
     * Not implemented. Always throws a NullPointerException when called.
     */
    public final void execute() {
        throw new NullPointerException();
    }
}
