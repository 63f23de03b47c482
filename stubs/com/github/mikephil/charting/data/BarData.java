/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no reachable registry serves:
 * only the members this app calls. The bar series of a chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<BarDataSet> mDataSets = new ArrayList<>();

    public void addDataSet(BarDataSet dataSet) {
        mDataSets.add(dataSet);
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }
}
