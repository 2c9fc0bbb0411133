// Stand-in for the analytics SDK's module interface: a module is set up with the app's context.
package core;

import android.content.Context;

public interface Module {
    void init(Context context);
}
