// Stand-in for MPAndroidChart: a labelled list of bars with their colour and value-label style.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private List<BarEntry> values;
    private final String label;
    /**
     * One colour is kept for every bar, while MPAndroidChart's data sets hold a list of colours.
     */
    private int color = Color.rgb(140, 234, 255);
    private float valueTextSize = 17f;
    private int valueTextColor = Color.BLACK;
    private ValueFormatter valueFormatter = new ValueFormatter();

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values == null ? new ArrayList<BarEntry>() : values;
        this.label = label;
    }

    public List<BarEntry> getValues() { return values; }
    public void setValues(List<BarEntry> values) { this.values = values == null ? new ArrayList<BarEntry>() : values; }
    public String getLabel() { return label; }
    public int getEntryCount() { return values.size(); }
    public BarEntry getEntryForIndex(int index) { return values.get(index); }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getValueTextSize() { return valueTextSize; }
    /**
     * Kept in dp, and BarChart converts it when drawing; MPAndroidChart stores pixels.
     */
    public void setValueTextSize(float size) { valueTextSize = size; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter == null ? new ValueFormatter() : formatter; }

    float getYMax() {
        float max = -Float.MAX_VALUE;
        for (BarEntry e : values) max = Math.max(max, e.getY());
        return max;
    }

    float getYMin() {
        float min = Float.MAX_VALUE;
        for (BarEntry e : values) min = Math.min(min, e.getY());
        return min;
    }
}
