/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no reachable registry serves:
 * only the members this app calls. A y axis.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
