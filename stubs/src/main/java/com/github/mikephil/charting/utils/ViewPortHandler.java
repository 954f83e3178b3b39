// Stand-in for MPAndroidChart: the horizontal zoom of a chart (how many times wider than the view it is).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;
    private float scaleX = 1f;

    public void setMinMaxScaleX(float minScaleX, float maxScaleX) {
        this.minScaleX = Math.max(1f, minScaleX);
        this.maxScaleX = Math.max(this.minScaleX, maxScaleX);
        scaleX = Math.min(Math.max(scaleX, this.minScaleX), this.maxScaleX);
    }

    public float getScaleX() { return scaleX; }
}
