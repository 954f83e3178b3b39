/*
 * A vertical widget that shows a row of day tabs, a bar chart and a time label. `init` sets up the
 * chart and the tabs, then reports the starting day through its callback. `updateData` fills the
 * chart's single bar data set, or replaces that set's values. Each entry's `data` must be a Long
 * millisecond time. The x-axis labels and the selection handler both turn that time into hours and
 * minutes. `init` is meant to run once before `updateData`, because it installs the selection
 * listener and the x-axis label formatter.
 */
package com.norvaria.passenger.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.amap.api.services.route.TimeInfo
import com.norvaria.passenger.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.picker_chart_date.view.*
import java.util.Date

class ChartDatePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(context, attrs, defStyle), OnChartValueSelectedListener {

    /**
     * The days reported to the callback given to `init`. A tab maps to a value by its text.
     */
    enum class Day {
        TODAY, TOMORROW, AFTER_TOMORROW
    }

    init {
        // Inflating with this view as the parent attaches the layout's children here, so
        // `tv_time`, `tab_layout` and `bar_chart` resolve under this widget.
        LayoutInflater.from(context).inflate(R.layout.picker_chart_date, this)
        orientation = LinearLayout.VERTICAL
    }

    private var selectedTime: TimeInfo? = null

    /**
     * Clearing the chart's highlight also empties the time label.
     */
    override fun onNothingSelected() {
        tv_time.text = null
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
        // `%tR` prints a 24-hour "HH:mm" time. An entry whose `data` is the Long for 8:30 shows
        // "08:30", so every entry's `data` must be a Long.
        tv_time.text = String.format("%tR", Date(e?.data as Long))
    }

    /**
     * Set the chart up, wire the tabs, then report the starting day once. Leaving out today
     * removes only the first tab.
     */
    fun init(isShowToday: Boolean, onSelected: (day: Day) -> Unit) {
        if (!isShowToday) {
            // This assumes the layout's first tab is today. Removing it leaves tomorrow and the
            // day after.
            tab_layout.removeTab(tab_layout.getTabAt(0)!!)
        }

        val chart = bar_chart
        chart.setOnChartValueSelectedListener(this)
        chart.setDrawValueAboveBar(true)
        chart.setDrawGridBackground(false)
        chart.description.isEnabled = false
        chart.setTouchEnabled(true)
        chart.isDragEnabled = true
        chart.setPinchZoom(false)
        chart.setScaleEnabled(false)
        chart.setDrawBorders(false)
        chart.setNoDataText("暂无数据")
        // A value count of 0 hides the bar value labels until `updateData` raises the limit for
        // real data.
        chart.setMaxVisibleValueCount(0)

        val l = chart.legend
        l.setDrawInside(false)
        l.form = Legend.LegendForm.SQUARE
        l.formSize = 9f
        l.textSize = 11f
        l.xEntrySpace = 4f
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        // This later assignment wins, so the legend text size is 10f, not the 11f set above.
        l.textSize = 10f
        l.textColor = Color.GRAY


        val xAxis = chart.xAxis
        // A granularity of 1 keeps labels on whole x values, which the formatter below uses as
        // entry indices.
        xAxis.setGranularity(1f)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(true)
        xAxis.labelRotationAngle = 0f
        xAxis.textSize = 12f
        xAxis.textColor = Color.parseColor("#373634")
        xAxis.typeface = Typeface.SERIF
        // Labels show the time stored in each entry's data
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // The x value is truncated to an index into the first data set: x = 3 reads the
                // fourth entry's time. This relies on each entry's x being equal to its position.
                val data = chart.data.getDataSetByIndex(0)
                val entry = data.getEntryForIndex(value.toInt())
                return String.format("%tR", Date(entry.data as Long))
            }
        }
        val leftAxis = chart.axisLeft
        // The left axis is hidden, but its minimum of 0 and its 15% top space still shape the bar
        // heights.
        leftAxis.isEnabled = false
        chart.axisLeft.setLabelCount(4, false)
        chart.axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        chart.axisLeft.spaceTop = 15f
        chart.axisLeft.axisMinimum = 0f

        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false

        tab_layout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Only the three known tab texts trigger the callback. A tab with any other text
                // is ignored.
                when (tab?.text) {
                    "今天" -> onSelected(Day.TODAY)
                    "明天" -> onSelected(Day.TOMORROW)
                    "后天" -> onSelected(Day.AFTER_TOMORROW)
                }
            }
        })

        // Without today the first tab, and so the chosen day, is tomorrow.
        onSelected(if (isShowToday) Day.TODAY else Day.TOMORROW)
    }

    /**
     * Default data draws bar shadows and hides the value labels. Real data shows up to 96 value
     * labels. An existing data set is refilled and animated; otherwise a new set is built and
     * drawn without animation.
     */
    fun updateData(entries: List<BarEntry>, isDefaultData: Boolean = false) {
        val chart = bar_chart
        if (isDefaultData) {
            chart.setDrawBarShadow(true)
            chart.setMaxVisibleValueCount(0)
        } else {
            chart.setDrawBarShadow(false)
            chart.setMaxVisibleValueCount(96)
        }

        if (chart.data != null &&
            chart.data.dataSetCount > 0) {

            val set1 = chart.data.getDataSetByIndex(0) as BarDataSet
            // Swapping the values in place keeps the set's color, value formatter and bar width.
            set1.values = entries
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
            chart.animateY(1000, Easing.Linear)
            chart.animateX(1000, Easing.Linear)
            // The minimum and maximum x scale are both set to size/6, so about six bars fill the
            // view and the rest are reached by dragging. For example, 24 entries give a scale of
            // 4.
            chart.viewPortHandler.setMinMaxScaleX(entries.size / 6f, entries.size / 6f)
            chart.invalidate()
        } else {
            val dataSet = BarDataSet(entries, "预计行车时长")
            dataSet.color = Color.parseColor("#eb870e")
            dataSet.valueTextSize = 10f
            dataSet.valueTextColor = Color.GRAY
            dataSet.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // `toInt` truncates, so a value of 35.6 is labeled with 35 and the minute
                    // suffix.
                    return value.toInt().toString() + "分"
                }
            }
            val data = BarData(dataSet)
            // Each bar takes 0.4 of one x unit, leaving gaps between neighbours.
            data.barWidth = 0.4f
            chart.data = data
            chart.viewPortHandler.setMinMaxScaleX(entries.size / 6f, entries.size / 6f)
            chart.invalidate()
        }
    }
}
