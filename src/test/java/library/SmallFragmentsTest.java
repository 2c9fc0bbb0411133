/*
 * Three separate Robolectric checks. ServiceReference, used as a ServiceConnection, hands a bound
 * service's component and binder to a ReportCallback. OutsideTouchListener dismisses a dialog when
 * a touch is released outside its content. DataCollectionPreference takes its enabled flag from a
 * stored preference first, then the manifest metadata, then defaults to true.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.report.ReportCallback;
import app.service.ReportResult;
import appcore.AppInstance;
import connection.ServiceReference;
import datacollection.DataCollectionPreference;
import dialog.OutsideTouchListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmallFragmentsTest {
    @Test
    public void boundServiceReachesCallbackWithItsBinder() {
        Application app = RuntimeEnvironment.getApplication();
        List<ReportResult> results = new ArrayList<>();
        // Only onResult is recorded. onReady does nothing here.
        ReportCallback callback = new ReportCallback() {
            @Override
            public void onResult(ReportResult result) {
                results.add(result);
            }

            @Override
            public void onReady() {
            }
        };
        ComponentName component = new ComponentName("com.example.browser", "com.example.browser.TabService");
        Binder binder = new Binder();
        // The shadow makes bindService for this component connect to the given binder. Idling the
        // main looper then delivers the connection to the ServiceReference, which is expected to
        // report exactly one result carrying the component and a service whose asBinder is that
        // same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        app.bindService(new Intent().setComponent(component), new ServiceReference(callback), Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(component, results.get(0).componentName);
        assertSame(binder, results.get(0).service.asBinder());
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Builds a single-pointer event at (x, y) with zero down time, event time and meta state.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void releaseOutsideContentReachesDialogAsOutsideTouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        FrameLayout root = new FrameLayout(activity);
        View content = new View(activity);
        content.setId(android.R.id.content);
        root.addView(content);
        content.layout(10, 10, 110, 110);
        // The content spans 10 to 110 on both axes and the listener is given Rect(5, 5, 0, 0). A
        // release at (112, 112), just past the content edge, still counts as inside and is not
        // consumed. A press at (200, 200) is also ignored, so the dialog stays shown.
        OutsideTouchListener listener = new OutsideTouchListener(dialog, new Rect(5, 5, 0, 0));

        MotionEvent inside = touch(MotionEvent.ACTION_UP, 112, 112);
        assertFalse(listener.onTouch(root, inside));
        assertFalse(listener.onTouch(root, touch(MotionEvent.ACTION_DOWN, 200, 200)));
        assertTrue(dialog.isShowing());

        MotionEvent outside = touch(MotionEvent.ACTION_UP, 200, 200);
        // A release at (200, 200) is outside. onTouch consumes it, the event still reads ACTION_UP
        // afterwards, and the dialog, which cancels on outside touch, is dismissed.
        assertTrue(listener.onTouch(root, outside));
        assertEquals(MotionEvent.ACTION_UP, outside.getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dataCollectionPrefersStoredValueThenManifestFlagThenTrue() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing stored and no metadata, enabled defaults to true.
        assertTrue(new DataCollectionPreference(app, "app", new AppInstance()).enabled);

        Bundle meta = new Bundle();
        meta.putBoolean("firebase_data_collection_default_enabled", false);
        // Puts the metadata flag false into the shadow package info, where the next preference
        // object built reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertFalse(new DataCollectionPreference(app, "app", new AppInstance()).enabled);

        // A value stored in device-protected preferences, in a file whose name ends with the app
        // name "app", overrides the manifest's false.
        app.createDeviceProtectedStorageContext().getSharedPreferences("com.google.firebase.common.prefs:app", 0)
                .edit().putBoolean("firebase_data_collection_default_enabled", true).commit();
        assertTrue(new DataCollectionPreference(app, "app", new AppInstance()).enabled);
    }
}
