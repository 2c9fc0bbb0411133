// Stand-in for the bottom-sheet library's listener of the sheet's slide offset.
package slide;

public interface SlideOffsetListener {
    void onSlide(float offset);
}
