package com.norvaria.passenger.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that centres its left compound drawable together with the text, as one block.
 */
class DrawableCenterTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = android.R.attr.textViewStyle)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val drawable = compoundDrawables[0] ?: return super.onDraw(canvas)
        // drawn from the start, then moved right by half the free width
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        val content = paint.measureText(text.toString()) + compoundDrawablePadding + drawable.intrinsicWidth
        canvas.save()
        canvas.translate((width - paddingLeft - paddingRight - content) / 2, 0f)
        super.onDraw(canvas)
        canvas.restore()
    }
}
