/*
 * Ad content that passes null for the base class's second argument and reports no signals:
 * getSignals ignores the listener set it is given and returns a bundle built from an empty set.
 */
package ads;

import android.view.View;

import java.util.Collections;
import java.util.Set;

public final class EmptyAdContent extends AdContent {
    public EmptyAdContent(View passback, ContentContext contentContext, ResponseConfig signal) {
        super(passback, null, contentContext, signal);
    }

    @Override
    public final SignalBundle getSignals(Set<ListenerEntry<SignalListener>> set) {
        return new SignalBundle(Collections.emptySet());
    }
}
