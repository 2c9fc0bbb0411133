/*
 * Builds a white countdown label and draws a shrinking white ring over a translucent dark oval
 * behind it. The constructor sizes the ring from the smaller side of the box and creates the
 * TextView. updateRing rebuilds the arc path and background for a given number of seconds, and
 * CountdownTextTask and the ring tasks call the two halves as Runnables. The constructor must run
 * before updateRing, since updateRing writes to countdownText.
 */
package app.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cache.ConnectCache;

public final class CountdownView
{
    /**
     * Static, so each constructor call overwrites the stroke width and padding shared by every
     * CountdownView.
     */
    public static int strokeWidth;
    public static int padding;

    public Path path = null;
    public PathShape pathShape = null;
    public ShapeDrawable shapeDrawable = null;
    public TextView countdownText = null;
    public int radius = 0;

    // progress value that represents one second
    public float progressValue = 0.0f;

    public RectF boundsRect = null;

    public CountdownView(Context context, int width, int height) {
        padding = ConnectCache.Units.dpToPx(2);
        strokeWidth = ConnectCache.Units.dpToPx(1);

        // generate a ring that will fit in any sized box
        // use half of the smallest side of the parent as the radius
        radius = width < height ? width / 2 : height / 2;

        countdownText = new TextView(context);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTypeface(Typeface.MONOSPACE);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        countdownText.setGravity(Gravity.CENTER);
    }

    public static void updateRing(CountdownView cv, int seconds) {

        cv.boundsRect = new RectF();
        // The ring is laid out inside a radius x radius square inset by padding on each side,
        // which the PathShape below then scales up.
        cv.boundsRect.set(CountdownView.padding, CountdownView.padding, cv.radius - CountdownView.padding, cv.radius - CountdownView.padding);

        // the arc starts at the top and sweeps counter-clockwise
        cv.path = new Path();
        // The sweep is negative, so the arc runs counter-clockwise from 12 o'clock. With
        // progressValue 6 and 10 seconds it sweeps -59 degrees; with progressValue left at 0 it
        // sweeps 1 degree.
        cv.path.arcTo(cv.boundsRect, -90.0f, -seconds * cv.progressValue + 1.0f, false);

        // The path is defined on a radius x radius canvas, and the intrinsic size of 2 * radius
        // makes the drawable scale it to fill the full diameter.
        cv.pathShape = new PathShape(cv.path, cv.radius, cv.radius);
        cv.shapeDrawable = new ShapeDrawable(cv.pathShape);
        cv.shapeDrawable.setIntrinsicHeight(cv.radius * 2);
        cv.shapeDrawable.setIntrinsicWidth(cv.radius * 2);
        cv.shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        cv.shapeDrawable.getPaint().setColor(Color.WHITE);
        cv.shapeDrawable.getPaint().setStrokeWidth(CountdownView.strokeWidth);
        cv.shapeDrawable.getPaint().setAntiAlias(true);

        // prepare additional elements for the background
        final GradientDrawable gd = new GradientDrawable();
        // Alpha 0xFF with all color channels zero gives opaque black. setAlpha(0xB2) below then
        // makes it about 70% opaque.
        final int color = 0xFF << 24 | (0 & 0xFF) << 16 | (0 & 0xFF) << 8 | (0 & 0xFF);
        gd.setColor(color);
        gd.setShape(GradientDrawable.OVAL);
        gd.setAlpha(0xB2);

        // combine all drawables so only one background is attached
        Drawable[] layers = {gd, cv.shapeDrawable};
        // Layers draw in array order, so the oval sits under the ring.
        LayerDrawable finalDrawable = new LayerDrawable(layers);

        // Each call builds a new background and replaces the previous one.
        cv.countdownText.setBackground(finalDrawable);
    }
}
