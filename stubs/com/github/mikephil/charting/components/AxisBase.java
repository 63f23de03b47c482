/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no reachable registry serves:
 * only the members this app calls. An axis: its top value and limit lines are drawn, the rest is stored.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    protected float mAxisMaximum = Float.NaN;
    protected int mAxisLineColor;
    protected boolean mGridDashed;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setAxisMaxValue(float max) {
        mAxisMaximum = max;
    }

    /**
     * NaN until setAxisMaxValue is called: the chart then scales to its data.
     */
    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashed = true;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}
