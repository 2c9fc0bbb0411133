/*
 * A final message exception that passes its text straight to BaseMessageException.
 */
package ads;

public final class MessageException extends BaseMessageException {
    public MessageException(String result) {
        super(result);
    }
}
