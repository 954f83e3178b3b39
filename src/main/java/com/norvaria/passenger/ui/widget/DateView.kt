/*
 * Three side-by-side pickers choose a day, an hour and a minute, and the day picker indexes into
 * days. That list is rebuilt whenever either bound changes. selectedDate combines the three
 * choices and raises anything earlier than startDate up to it.
 */
package com.norvaria.passenger.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.Calendar

/**
 * The date-time picker of dialog_date_picker: a day between the start and end dates, an hour and a
 * minute in 10-minute steps. A time picked before the start date gives the start date.
 */
class DateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Both bounds start at the moment of creation, so until they are set, days holds that single
     * day.
     */
    private var startDate = Calendar.getInstance()
    private var endDate = Calendar.getInstance()
    private var days = listOf<Calendar>()
    private val dayPicker = NumberPicker(context)
    private val hourPicker = NumberPicker(context).apply {
        minValue = 0
        maxValue = 23
        setFormatter { String.format("%02d时", it) }
    }
    private val minutePicker = NumberPicker(context).apply {
        minValue = 0
        // Indices 0 to 5 stand for minutes 0 to 50, so index 3 means 30.
        maxValue = 5
        displayedValues = Array(6) { String.format("%02d分", it * 10) }
    }

    init {
        orientation = HORIZONTAL
        listOf(dayPicker, hourPicker, minutePicker).forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        updateDays()
    }

    fun setStartDate(date: Calendar) {
        // Cloned so that later changes to the caller's Calendar do not move the bound.
        startDate = date.clone() as Calendar
        updateDays()
        hourPicker.value = startDate.get(Calendar.HOUR_OF_DAY)
        // Rounds the minute up to the next step: 23 gives (23 + 9) / 10 = 3, so 30; 55 gives 6,
        // which is capped at 5, so 50 within the same hour.
        minutePicker.value = minOf(5, (startDate.get(Calendar.MINUTE) + 9) / 10)
    }

    fun setEndDate(date: Calendar) {
        endDate = date.clone() as Calendar
        updateDays()
    }

    /**
     * Each day keeps startDate's time of day and milliseconds; only the hour, minute and second
     * are replaced.
     */
    val selectedDate: Calendar
        get() = (days[dayPicker.value].clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hourPicker.value)
            set(Calendar.MINUTE, minutePicker.value * 10)
            set(Calendar.SECOND, 0)
        }.let { if (it.before(startDate)) startDate.clone() as Calendar else it }

    private fun updateDays() {
        // Starts at startDate and adds a day while the next one is not after endDate, so the start
        // is always included and an end earlier than the start gives one day.
        days = generateSequence(startDate.clone() as Calendar) { day ->
            (day.clone() as Calendar).apply { add(Calendar.DATE, 1) }.takeIf { !it.after(endDate) }
        }.toList()
        // Cleared first so that old labels are never paired with a range of a different length.
        dayPicker.displayedValues = null
        dayPicker.minValue = 0
        dayPicker.maxValue = days.lastIndex
        dayPicker.displayedValues = days.map { String.format("%tm月%<td日", it) }.toTypedArray()
    }
}
