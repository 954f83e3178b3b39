// Stand-in for MPAndroidChart: a y axis; its minimum and top space set the bar heights.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private float spaceTop = 10f;

    /** The y axis draws no labels. */
    public void setPosition(YAxisLabelPosition position) {}
    /** Headroom above the highest value, in percent of the range. */
    public float getSpaceTop() { return spaceTop; }
    public void setSpaceTop(float percent) { spaceTop = percent; }
}
