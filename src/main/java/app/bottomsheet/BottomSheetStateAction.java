/*
 * Accessibility action that passes a fixed state value to behavior.J when performed; both are
 * final, so each instance stands for exactly one target state.
 */
package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import accessibility.AccessibilityActionListener;

public class BottomSheetStateAction implements AccessibilityActionListener {
  public final int state;
  public final BottomSheetBehavior behavior;

  public BottomSheetStateAction(BottomSheetBehavior behavior, int state) {
    this.behavior = behavior;
    this.state = state;
  }

  @Override public boolean onAccessibilityAction(View view, AccessibilityActionListener.AccessibilityAction action) {
    behavior.J(state);

    // Returning true reports the action as handled, whatever view or action was passed in.
    return true;
  }
}
