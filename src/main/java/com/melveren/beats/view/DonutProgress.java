/*
 * Draws a progress ring and its whole percent. setProgress stores the value and invalidates the
 * view, so onDraw repaints the track, the arc and the text.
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
 * A progress ring with the percent in its middle.
 */
public class DonutProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * A percent: 100 sweeps the full 360 degrees. Values are drawn as they are, without clamping.
     */
    private float progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xFF4CAF50);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side: a 200×100 view gives 10.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ringPaint.setStrokeWidth(stroke);
        // Insets the oval by the stroke, so the thick line stays inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.DKGRAY);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        ringPaint.setColor(0xFF4CAF50);
        // Starts at the top (-90 degrees) and sweeps clockwise by progress × 3.6; 50 gives 180
        // degrees.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, ringPaint);
        textPaint.setTextSize(getHeight() / 4f);
        // The cast truncates, so 49.9 shows "49%". The baseline is at height/2 plus a quarter of
        // the text size: height 100 gives size 25 and y 56.25.
        canvas.drawText((int) progress + "%", getWidth() / 2f, (getHeight() + textPaint.getTextSize() / 2) / 2f, textPaint);
    }
}
