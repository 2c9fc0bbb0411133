/*
 * A button whose background color and text follow an integer progress value. setProgress maps 0,
 * 100, negatives and everything in between to four colors, and sets either the idle text or a
 * percentage. The state enum is stored separately and setProgress never reads or changes it, so
 * callers set both, as morphIdleToComplete does.
 */
package com.veltazo.lib.utils.view.progress;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;

/**
 * The connect button. Its progress picks how it is drawn: 0 idle (showing the idle text), 1..99
 * in progress, 100 complete, -1 error (retry).
 */
public class CircularProgressButton extends Button {

    public enum State {
        PROGRESS, IDLE, COMPLETE
    }

    /**
     * Not read by this class; drawing depends on progress alone.
     */
    public State state = State.IDLE;
    public int progress;
    public String idleText;
    /** In indeterminate mode a running progress shows no percentage. */
    public boolean indeterminateProgressMode;
    public GradientDrawable background = new GradientDrawable();

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 100 px fully rounds the short sides of any button up to 200 px tall.
        background.setCornerRadius(100f);
        setBackground(background);
        // Draws the idle color at construction; idleText is still null here, so the text from the
        // layout stays.
        setProgress(0);
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        indeterminateProgressMode = indeterminate;
    }

    public void setIdleText(String text) {
        idleText = text;
    }

    public void setState(State state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        int color;
        // Example: 45 gives the connecting color and the text 45% (no text change in indeterminate
        // mode); -1 gives the retry color and leaves the text as it was; 150 also lands in the
        // connecting branch and shows 150%.
        if (progress == 0) {
            color = R.color.color_main;
            if (idleText != null) {
                setText(idleText);
            }
        } else if (progress == 100) {
            color = R.color.color_connect;
        } else if (progress < 0) {
            color = R.color.color_retry;
        } else {
            color = R.color.color_connecting;
            if (!indeterminateProgressMode) {
                setText(progress + "%");
            }
        }
        background.setColor(ContextCompat.getColor(getContext(), color));
    }

    /** Draws the button as complete (connected) right away. */
    public void morphIdleToComplete() {
        setState(State.COMPLETE);
        setProgress(100);
    }
}
