/*
 * Draws a progress ring: a light grey full circle, then a teal arc over it that starts at the top
 * and runs clockwise for progress/max of a turn, with the whole-number percentage centred inside.
 * setMax and setProgress only store the value and call invalidate, so onDraw works everything out
 * again from the current size on each draw.
 */
package com.melveren.beats.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress, the rounded percentage in its middle.
 */
public class DonutProgressWithRoundVal extends View {

    public int max = 100;
    public int progress;
    public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF bounds = new RectF();

    public DonutProgressWithRoundVal(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width, and the arc rectangle is inset by one stroke on each
        // side so the stroke, which is centred on the rectangle's edge, stays inside the view.
        // Example: width 200 gives stroke 20 and a rectangle from 20 to 180.
        float stroke = getWidth() / 10f;
        ringPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0, 121, 107));
        // -90 degrees puts the start at the top. The sweep is computed in float, so progress 25 of
        // max 100 gives 90 degrees.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, ringPaint);
        textPaint.setTextSize(getHeight() / 3.5f);
        // Integer division truncates, so 2 of 3 gives 200/3 = 66%. Ascent is negative, so
        // subtracting half of descent plus ascent moves the baseline down until the middle of the
        // text sits on the view's centre.
        canvas.drawText(progress * 100 / max + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
