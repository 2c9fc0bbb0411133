/*
 * Null-tolerant setters for a view's visibility: VISIBLE, GONE (takes no layout space) and
 * INVISIBLE (keeps its space).
 */
package com.veltazo.lib.utils;

import android.view.View;

/**
 * Visibility shortcuts that accept a missing view.
 */
public class ViewUtil {

    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike hideView, the view keeps its place in the layout, so neighbouring views don't move.
     */
    public static void invisibleView(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
