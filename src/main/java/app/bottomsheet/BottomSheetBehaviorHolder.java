/*
 * Wraps a BottomSheetBehavior, given once at construction, so it can be handed wherever a
 * StateListener is expected.
 */
package app.bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import callbacks.StateListener;

public class BottomSheetBehaviorHolder implements StateListener {
  public final BottomSheetBehavior behavior;

  public BottomSheetBehaviorHolder(BottomSheetBehavior behavior) {
    this.behavior = behavior;
  }
}
