// Stand-in for the support library's accessibility action command and its arguments.
package accessibility;

import android.view.View;

public interface AccessibilityActionListener {
    boolean onAccessibilityAction(View view, AccessibilityAction action);

    /** The arguments of a performed action; the callers read none. */
    class AccessibilityAction {
    }
}
