/*
 * Clips the image view's drawing to a rounded rectangle that covers the whole view, then lets the
 * normal image drawing run. The corner radius is 8dp, turned into pixels with the display density.
 */
package com.melveren.beats.view.rounded_imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with rounded corners.
 */
public class RoundedImageView extends AppCompatImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 8 * getResources().getDisplayMetrics().density;
        bounds.set(0, 0, getWidth(), getHeight());
        // The path is reused from one frame to the next, so reset clears the old rectangle before
        // the new one is added. The clip has to be set before super.onDraw, or the square corners
        // would be painted.
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
