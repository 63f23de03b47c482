/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no reachable registry serves:
 * only the members this app calls. The chart's description text, not drawn.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
