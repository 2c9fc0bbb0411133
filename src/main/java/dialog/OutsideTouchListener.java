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
    public final int touchSlop;

    /**
     * Only bounds.left and bounds.top are kept. They offset the content view's position within the
     * touched view.
     */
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
        int left = contentView.getLeft() + this.left;
        int right = contentView.getWidth() + left;
        int top = contentView.getTop() + this.top;
        int bottom = contentView.getHeight() + top;
        RectF area = new RectF(left, top, right, bottom);
        float x = event.getX();
        float y = event.getY();
        if (area.contains(x, y)) {
            return false;
        }
        // Works on a copy so the original event passed in is left unchanged.
        MotionEvent secondMotionEvent = MotionEvent.obtain(event);
        // 1 is ACTION_UP and 4 is ACTION_OUTSIDE, so a release outside the content is delivered as
        // an outside touch.
        if (event.getAction() == 1) {
            secondMotionEvent.setAction(4);
        }
        // Below API 28 the copy becomes ACTION_DOWN placed just past the touch slop in negative
        // coordinates. For example, slop 8 gives (-9, -9), putting the touch beyond the dialog's
        // bounds.
        if (Build.VERSION.SDK_INT < 28) {
            secondMotionEvent.setAction(0);
            int i = this.touchSlop;
            secondMotionEvent.setLocation((float) ((-i) - 1), (float) ((-i) - 1));
        }
        v.performClick();
        return this.dialog.onTouchEvent(secondMotionEvent);
    }
}
