// Stand-in for the message library's parse error base.
package ads;

import java.io.IOException;

public class BaseMessageException extends IOException {
    public BaseMessageException(String message) {
        super(message);
    }
}
