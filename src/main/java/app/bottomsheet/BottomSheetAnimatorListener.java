/*
 * Relays each animated float value of a ValueAnimator to the SlideOffsetListener read from
 * behavior.j, and skips frames while no listener is set.
 */
package app.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import slide.SlideOffsetListener;

public class BottomSheetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
  public final BottomSheetBehavior behavior;

  @Override public void onAnimationUpdate(ValueAnimator animator) {
    // The cast assumes the animator produces Float values, as one built with ValueAnimator.ofFloat
    // does; an int animator would throw ClassCastException here.
    float animatedValue = (float) animator.getAnimatedValue();
    // The listener is read fresh on every frame, so setting or clearing it during an animation
    // takes effect on the next update.
    SlideOffsetListener offsetListener = behavior.j;

    if (offsetListener != null) {
      offsetListener.onSlide(animatedValue);
    }
  }

  public BottomSheetAnimatorListener(BottomSheetBehavior behavior) {
    this.behavior = behavior;
  }
}
