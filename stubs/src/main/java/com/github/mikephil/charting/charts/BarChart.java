// Stand-in for MPAndroidChart: a bar chart view. It draws the bars of the first data set with their
// value labels, the x-axis labels and the legend, scrolls sideways when zoomed (drag), animates the
// bars in, and on a tap selects the bar under the finger and tells the listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {
    private BarData data;
    private OnChartValueSelectedListener listener;
    /**
     * Only stored: onDraw never draws the description, while MPAndroidChart draws its text while
     * it is enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    /**
     * Only the left axis's minimum and top space are read, and no y axis line, labels or grid
     * lines are drawn; MPAndroidChart draws both y axes and their grid by default.
     */
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private String noDataText = "No chart data available.";
    private int maxVisibleValueCount = 100;
    private int highlighted = -1;
    private float offsetX;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private float downX;
    private float lastX;
    private boolean dragging;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BarChart(Context context) { this(context, null); }

    public BarChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
    }

    public BarData getData() { return data; }

    public void setData(BarData data) {
        this.data = data;
        highlighted = -1;
        offsetX = 0f;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        highlighted = -1;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; }
    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }
    /**
     * These four setters do nothing here, and the view has no zoom gesture; MPAndroidChart uses
     * them for the grid background, the borders and pinch or scale zooming.
     */
    public void setDrawGridBackground(boolean enabled) {}
    public void setDrawBorders(boolean enabled) {}
    public void setPinchZoom(boolean enabled) {}
    public void setScaleEnabled(boolean enabled) {}
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setNoDataText(String text) { noDataText = text; }
    /** Value labels are drawn only while the bars on screen are fewer than count. */
    public void setMaxVisibleValueCount(int count) { maxVisibleValueCount = count; }

    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        animatePhase(durationMillis, easing, true);
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animatePhase(durationMillis, easing, false);
    }

    private void animatePhase(int durationMillis, Easing.EasingFunction easing, boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            if (x) phaseX = (float) a.getAnimatedValue(); else phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Drawing and taps use only the first data set, while MPAndroidChart draws every data set.
     */
    private BarDataSet set() {
        return data == null || data.getDataSetCount() == 0 ? null : data.getDataSetByIndex(0);
    }

    private float px(float dp) { return dp * density; }

    private RectF content() {
        float bottom = getHeight() - getPaddingBottom() - px(8);
        if (legend.isEnabled()) bottom -= px(legend.getTextSize()) + px(8);
        if (xAxis.isEnabled()) bottom -= px(xAxis.getTextSize()) + px(6);
        return new RectF(getPaddingLeft() + px(8), getPaddingTop() + px(8), getWidth() - getPaddingRight() - px(8), bottom);
    }

    /** Width of one x unit; entry i sits in [i, i+1) units from the left edge. */
    private float unitWidth(RectF c, int count) {
        return c.width() * viewPortHandler.getScaleX() / Math.max(count, 1);
    }

    private void clampOffset(RectF c, int count) {
        float min = Math.min(0f, c.width() - unitWidth(c, count) * count);
        offsetX = Math.max(min, Math.min(0f, offsetX));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarDataSet set = set();
        if (set == null || set.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(px(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        RectF c = content();
        int count = set.getEntryCount();
        clampOffset(c, count);
        float unit = unitWidth(c, count);
        float yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? Math.min(0f, data.getYMin()) : axisLeft.getAxisMinimum();
        float yMax = data.getYMax();
        float range = Math.max(yMax - yMin, 1e-6f) * (1f + axisLeft.getSpaceTop() / 100f);
        boolean labels = count < maxVisibleValueCount * viewPortHandler.getScaleX();

        canvas.save();
        canvas.clipRect(c.left, 0, c.right, getHeight());
        int shown = (int) Math.ceil(count * phaseX);
        for (int i = 0; i < shown; i++) {
            BarEntry e = set.getEntryForIndex(i);
            float center = c.left + offsetX + (e.getX() + 0.5f) * unit;
            float half = data.getBarWidth() * unit / 2f;
            if (center + half < c.left || center - half > c.right) continue;
            if (drawBarShadow) {
                paint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(center - half, c.top, center + half, c.bottom, paint);
            }
            float top = c.bottom - (e.getY() - yMin) / range * c.height() * phaseY;
            paint.setColor(set.getColor());
            // A selected bar is drawn with each colour channel cut to three quarters, whereas
            // MPAndroidChart paints the set's highlight colour over it.
            if (i == highlighted) paint.setColor(darker(set.getColor()));
            canvas.drawRect(center - half, top, center + half, c.bottom, paint);
            if (labels) {
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(px(set.getValueTextSize()));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(null);
                float y = drawValueAboveBar ? top - px(4) : top + px(set.getValueTextSize()) + px(2);
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), center, y, paint);
            }
            // The x labels always go under the bars, one per entry, whatever the axis position or
            // label rotation says; MPAndroidChart honours both, and its default position is on
            // top.
            if (xAxis.isEnabled()) {
                paint.setColor(xAxis.getTextColor());
                paint.setTextSize(px(xAxis.getTextSize()));
                paint.setTypeface(xAxis.getTypeface());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), center,
                        c.bottom + px(4) + px(xAxis.getTextSize()), paint);
            }
        }
        canvas.restore();
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(c.left, c.bottom, c.right, c.bottom, paint);
        }
        // The legend is always one square and the first set's label at the bottom left, whatever
        // its form, alignment or orientation, unlike MPAndroidChart, which lays it out by them.
        if (legend.isEnabled() && set.getLabel() != null) {
            float size = px(legend.getFormSize());
            float bottom = getHeight() - getPaddingBottom() - px(4);
            paint.setColor(set.getColor());
            canvas.drawRect(c.left, bottom - size, c.left + size, bottom, paint);
            paint.setColor(legend.getTextColor());
            paint.setTextSize(px(legend.getTextSize()));
            paint.setTypeface(legend.getTypeface());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), c.left + size + px(legend.getXEntrySpace()), bottom, paint);
        }
    }

    private static int darker(int color) {
        return Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BarDataSet set = set();
        if (!touchEnabled || set == null) return false;
        RectF c = content();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
                if (dragging && dragEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    offsetX += event.getX() - lastX;
                    clampOffset(c, set.getEntryCount());
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) select(set, c, event.getX(), event.getY());
                return true;
            default:
                return true;
        }
    }

    /** A tap on a bar selects it; a tap elsewhere or on the selected bar clears the selection. */
    private void select(BarDataSet set, RectF c, float x, float y) {
        int count = set.getEntryCount();
        float unit = unitWidth(c, count);
        int index = -1;
        for (int i = 0; i < count; i++) {
            BarEntry e = set.getEntryForIndex(i);
            float center = c.left + offsetX + (e.getX() + 0.5f) * unit;
            if (Math.abs(x - center) <= unit / 2f && y >= c.top && y <= c.bottom) index = i;
        }
        if (index < 0 || index == highlighted) {
            highlighted = -1;
            if (listener != null) listener.onNothingSelected();
        } else {
            highlighted = index;
            BarEntry e = set.getEntryForIndex(index);
            if (listener != null) listener.onValueSelected(e, new Highlight(e.getX(), e.getY(), 0));
        }
        invalidate();
    }
}
