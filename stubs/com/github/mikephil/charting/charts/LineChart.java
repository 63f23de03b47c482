/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no reachable registry serves:
 * only the members this app calls. The app only looks this view up: it draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
