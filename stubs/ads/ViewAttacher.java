// Stand-in for the ad SDK's view attacher: puts a view into an activity's window.
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class ViewAttacher {
    public View view;

    public void attach(Context context, View view) {
        this.view = view;
        if (context instanceof Activity && view.getParent() == null) {
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(view);
        }
    }
}
