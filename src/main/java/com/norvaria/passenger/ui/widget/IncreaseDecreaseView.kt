/*
 * A counter widget that shows a number with minus and plus buttons that step it by one within a
 * lower and an upper limit. The limits, the start value and a message shown at a limit come from
 * XML attributes, read once at construction. Every assignment to the value runs an observer that
 * enables or disables the two buttons. The text is written separately by each caller that changes
 * the value.
 */
package com.norvaria.passenger.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.Toast

import com.norvaria.passenger.R

import kotlinx.android.synthetic.main.view_plus_minus.view.*

import kotlin.properties.Delegates

class IncreaseDecreaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private var minimum = 0
    private var maximum = 5
    // Keeps the buttons' enabled state in line with the limits
    private var currentValue: Int by Delegates.observable(0, { _, _, newValue ->
        btn_minus.isEnabled = newValue > minimum
        btn_plus.isEnabled = newValue < maximum
    })
    private var limitToast = ""

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_plus_minus, this, true)
        context.obtainStyledAttributes(attrs, R.styleable.IncreaseDecreaseView, defStyle, 0).apply {
            minimum = getInt(R.styleable.IncreaseDecreaseView_minNum, 0)
            maximum = getInt(R.styleable.IncreaseDecreaseView_maxNum, 5)
            // This is set after the layout is inflated and after both limits are read, because the
            // observer touches the buttons and compares against the limits. For example, min 0,
            // max 5 and default 5 leave minus enabled and plus disabled.
            currentValue = getInt(R.styleable.IncreaseDecreaseView_defaultNum, 0)
            // The limit message attribute is required: getString returns null when it is missing,
            // and the !! then throws during construction.
            limitToast = getString(R.styleable.IncreaseDecreaseView_limitToast)!!
            recycle()
        }
        updateValue()
    }

    /**
     * Called once from init, this writes the start value and installs both click listeners, which
     * read the limits each time they fire.
     */
    private fun updateValue() {
        tv_num.text = currentValue.toString()
        btn_minus.setOnClickListener {
            if (currentValue > minimum) {
                tv_num.text = (--currentValue).toString()
            } else {
                Toast.makeText(context, limitToast, Toast.LENGTH_SHORT).show()
            }
        }
        btn_plus.setOnClickListener {
            if (currentValue < maximum) {
                tv_num.text = (++currentValue).toString()
            } else {
                Toast.makeText(context, limitToast, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * There is no range check here: with maximum 5, setNum(7) shows 7, disables plus and leaves
     * minus enabled.
     */
    fun setNum(num: Int) {
        this.currentValue = num
        tv_num.text = num.toString()
    }

    fun getSelectedNum(): Int {
        return currentValue
    }
}
