/*
 * Lets the owner keep the checked state under code control: a tap reaches toggle, so when
 * super.toggle is skipped the state stays unchanged while the click listener still hears the tap.
 */
package com.galrono.photovideomakerwithmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch that can leave its checked state to the code: with ignoreCheckedChange set, a tap does
 * not toggle it and is only reported to the click listener.
 */
public class SignalSwitch extends Switch {

    public interface OnSignalSwitchClickListener {
        default void onSignalSwitchClick(SignalSwitch view) {
        }
    }

    public boolean ignoreCheckedChange;
    public OnSignalSwitchClickListener clickListener;

    public SignalSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIgnoreCheckedChange(boolean ignore) {
        ignoreCheckedChange = ignore;
    }

    public void setOnSignalSwitchClickListener(OnSignalSwitchClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void toggle() {
        if (!ignoreCheckedChange) {
            super.toggle();
        }
        // The listener runs after any toggle, so with ignoreCheckedChange off it already sees the
        // new checked state.
        if (clickListener != null) {
            clickListener.onSignalSwitchClick(this);
        }
    }
}
