// Stand-in for MPAndroidChart: the chart's description text (the app only disables it).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {}
