/*
 * Custom view that draws a full light-gray ring and, over it, a blue arc whose sweep matches a
 * percentage. setProgress stores the value and asks for a redraw, and onDraw works out the stroke
 * and the bounds from the current size on each pass.
 */
package com.allario.datausesmonitor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top to the given percent.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by one full stroke: a
        // 200 by 200 view gives a stroke of 20 and an oval from 20 to 180.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#0674ff"));
        // An angle of -90 starts the arc at twelve o'clock; values over 100 are capped so that the
        // arc never wraps, for example 25 sweeps 90 degrees and 150 sweeps 360.
        canvas.drawArc(oval, -90, 360 * Math.min(progress, 100) / 100, false, paint);
    }
}
