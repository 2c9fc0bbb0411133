/*
 * Base for SafeTask subclasses that carry a mutable attempt count.
 */
package app.report;

public abstract class SessionBase extends SafeTask {
    public int attempts;
}
