// Stand-in for MPAndroidChart: what both axes have (axis line, label formatter, minimum).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawAxisLine = true;
    private ValueFormatter valueFormatter = new ValueFormatter();
    private Float axisMinimum;

    /** Labels sit at each whole x anyway. */
    public void setGranularity(float granularity) {}
    /** No grid lines are drawn. */
    public void setDrawGridLines(boolean enabled) {}
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter == null ? new ValueFormatter() : formatter; }
    /** NaN while unset. */
    public float getAxisMinimum() { return axisMinimum == null ? Float.NaN : axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    /** The y axis draws no labels. */
    public void setLabelCount(int count, boolean force) {}
}
