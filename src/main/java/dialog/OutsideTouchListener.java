/*
 * A touch listener for a dialog's window view. onTouch rebuilds the content area, shifted by the
 * left and top of the bounds given at construction, and lets touches inside it pass unhandled. It
 * forwards a copy of any other touch to the dialog's onTouchEvent.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left;
    public final int top;
    /**
     * The window touch slop scaled for the dialog's context, used below API 28 to place the
     * forwarded event beyond it.
     */
    public final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect bounds) {
        this.dialog = dialog;
        this.left = bounds.left;
        this.top = bounds.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    // Touches outside the content area reach the dialog as outside touches.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View contentView = v.findViewById(android.R.id.content);
        // For example, content at left 0 with width 300 and a bounds left of 16 gives a horizontal
        // range of 16 to 316.
        int left = contentView.getLeft() + this.left;
        int right = contentView.getWidth() + left;
        int top = contentView.getTop() + this.top;
        int bottom = contentView.getHeight() + top;
        RectF area = new RectF(left, top, right, bottom);
        float x = event.getX();
        float y = event.getY();
        if (area.contains(x, y)) {
            // Returning false lets the view handle touches inside the content normally.
            return false;
        }
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        // A release outside the content is delivered as an outside touch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below API 28 the copy becomes a down event at (-slop-1, -slop-1), more than the touch
        // slop beyond the window's top-left; this overrides the outside action set above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            outsideEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        v.performClick();
        // The dialog's answer becomes this listener's return value.
        return this.dialog.onTouchEvent(outsideEvent);
    }
}
