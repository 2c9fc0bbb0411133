// Stand-in for the minified build's BottomSheetBehavior (no registry serves it): only its members
// j (the slide offset listener) and J (set the sheet's state).
package com.google.android.material.bottomsheet;

import slide.SlideOffsetListener;

public class BottomSheetBehavior {
    public SlideOffsetListener j;
    public int state;

    public void J(int state) {
        this.state = state;
    }
}
