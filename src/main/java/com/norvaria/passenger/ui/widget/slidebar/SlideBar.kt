/*
 * Draws a column of index letters, each in an equal slice of the view's height, and maps the
 * finger's y to a slice. The touched field is shared by drawing and touch handling, so the slice
 * under the finger is highlighted and reported once per change.
 */
package com.norvaria.passenger.ui.widget.slidebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The letter index beside a list: one letter per character of the index string, evenly spaced
 * top to bottom; touching or sliding over a letter reports it once per change.
 */
class SlideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private var letters = listOf<String>()
    /**
     * -1 means no letter is pressed, so none is highlighted.
     */
    private var touched = -1
    private var onIndexChanged: (String) -> Unit = {}
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setIndexStr(indexStr: String) {
        letters = indexStr.map { it.toString() }
        invalidate()
    }

    fun setOnIndexChangedListener(listener: (String) -> Unit) {
        onIndexChanged = listener
    }

    override fun onDraw(canvas: Canvas) {
        if (letters.isEmpty()) return
        val cell = height.toFloat() / letters.size
        letters.forEachIndexed { i, letter ->
            paint.color = if (i == touched) Color.parseColor("#eb870e") else Color.GRAY
            // The baseline centres the glyph in its slice: with cell 40, ascent -11 and descent 3,
            // it sits (40 + 11 - 3) / 2 = 24 below the slice top.
            canvas.drawText(letter, width / 2f, cell * i + (cell - paint.ascent() - paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // With 26 letters on a 260 px bar, y = 135 gives index 13; touches above or below
                // the bar clamp to the first or last letter.
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.lastIndex)
                if (index != touched) {
                    touched = index
                    onIndexChanged(letters[index])
                    invalidate()
                }
            }
            else -> {
                touched = -1
                invalidate()
            }
        }
        return true
    }
}
