/*
 * Builds a vertical-movement animator for a view, converting offsets given in dp into pixels with
 * the screen density so the motion looks the same on any display.
 */
package com.veltazo.lib.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animator factory for the main screen's arrows.
 */
public class SignalAnimUtil {

    /**
     * Moves the view vertically through the given offsets (in dp) over duration ms.
     */
    public static ObjectAnimator obtainTranslateYAnimator(View view, long duration, float... offsetsDp) {
        float density = view.getResources().getDisplayMetrics().density;
        float[] values = new float[offsetsDp.length];
        for (int i = 0; i < offsetsDp.length; i++) {
            // Example: offsets 0, 8, 0 at a density of 2.0 become 0, 16, 0 pixels.
            values[i] = offsetsDp[i] * density;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, values);
        animator.setDuration(duration);
        return animator;
    }
}
