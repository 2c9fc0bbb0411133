/*
 * A swipe-refresh layout whose pull gesture is gated by a separately supplied scrolling view,
 * falling back to the default child check when none is set.
 */
package com.veltazo.lib.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a pager: whether the pull may start is decided by the list of the page
 * that shows, not by the pager itself.
 */
public class SignalSwipeRefreshLayout extends SwipeRefreshLayout {
    public View scrollableChildView;

    public SignalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Callers swap this as the visible page changes; passing null restores the default check.
     */
    public void setScrollableChildView(View view) {
        scrollableChildView = view;
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollableChildView != null) {
            // Direction -1 asks whether the view can still scroll toward its top; while it can,
            // the refresh pull does not start.
            return scrollableChildView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
