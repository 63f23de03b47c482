/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no reachable registry serves:
 * only the members this app calls. Draws each data set's bars, scaled to
 * the axes' top values, and the left axis' limit lines with their labels; the other settings are
 * stored.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Unlike MPAndroidChart, whose chart acts on touch, zoom and the other flags set here, this view
 * only stores those flags and paints plain bars and the left axis' limit lines.
 */
public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private BarData data;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar;
    private int maxVisibleValueCount;
    private boolean pinchZoom;
    private boolean doubleTapToZoom;
    private boolean drawGridBackground;
    private boolean touchEnabled;
    private int borderColor;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /**
     * Draws at once: the stand-in does not animate.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data, MPAndroidChart draws its no-data text; this stub draws nothing.
        if (data == null) {
            return;
        }
        float xMax = top(xAxis, true);
        float yMax = top(axisLeft, false);
        float step = getWidth() / (xMax + 1);
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry entry : set.getValues()) {
                float left = entry.getX() * step + step * 0.1f;
                canvas.drawRect(left, y(entry.getY(), yMax), left + step * 0.8f, getHeight(), paint);
            }
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = y(line.getLimit(), yMax);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(line.getLineWidth());
            canvas.drawLine(0, y, getWidth(), y, paint);
            paint.setTextSize(line.getTextSize() * getResources().getDisplayMetrics().density);
            paint.setColor(line.getTextColor());
            canvas.drawText(line.getLabel(), 0, y - paint.descent(), paint);
        }
    }

    /**
     * The axis' set top value, else the largest x or y of the data.
     */
    private float top(AxisBase axis, boolean x) {
        if (!Float.isNaN(axis.getAxisMaximum())) {
            return axis.getAxisMaximum();
        }
        float max = 1;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getValues()) {
                max = Math.max(max, x ? entry.getX() : entry.getY());
            }
        }
        return max;
    }

    private float y(float value, float yMax) {
        return getHeight() - Math.min(value, yMax) / yMax * getHeight();
    }
}
