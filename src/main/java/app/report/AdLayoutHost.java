/*
 * An ad view host that can also hand out its RelativeLayout.
 */
package app.report;

import android.widget.RelativeLayout;

public interface AdLayoutHost extends AdViewHost {
    RelativeLayout getLayout();
}
