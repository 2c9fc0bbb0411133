/*
 * Turns its child TextViews into tabs: setup binds a click handler to each child that records
 * selectIndex, recolours all tabs and passes the index to the host screen. setSelectTextColor can
 * also be called on its own to show a selection from code.
 */
package com.galrono.photovideomakerwithmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;

/**
 * A row of tab titles (its child TextViews). Tapping one selects it and tells the host screen,
 * which shows that page.
 */
public class TabSelectView extends LinearLayout {

    public interface TabListener {
        void onTabSelected(int index);
    }

    public int selectIndex;

    public TabSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes each tab tappable; the host screen is the listener when it is a TabListener. */
    public void setup() {
        // Only the children present when setup runs are bound; tabs added later do not react to
        // taps.
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(v -> {
                selectIndex = index;
                setSelectTextColor(index);
                // A context that is not a TabListener, such as a wrapping context, gets no
                // callback, though the selection and colours still change.
                if (getContext() instanceof TabListener) {
                    ((TabListener) getContext()).onTabSelected(index);
                }
            });
        }
    }

    /** Colours the tab at index as selected and the others as not. */
    public void setSelectTextColor(int index) {
        // Every child is cast to TextView, so any other child view type throws here.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == index ? R.color.color_main : R.color.color_second_text));
        }
    }
}
