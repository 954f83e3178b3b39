/*
 * A button-like container holding a text label and a progress bar, where the disabled state
 * doubles as a busy state. Text, size, color, background and the starting enabled state come from
 * XML attributes. Disabling shows the spinner and blocks clicks and focus, and enabling hides the
 * spinner and restores both.
 */
package com.norvaria.passenger.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.norvaria.passenger.R

class StateSwitchButton: FrameLayout {
	constructor(context: Context) : this(context, null)
	/**
	 * Chains to the three-argument constructor, with the platform button style attribute as the
	 * default style.
	 */
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.buttonStyle)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		initView(context, attrs)
	}
	private fun initView(context: Context, attrs: AttributeSet?) {
		val typeArray = context.obtainStyledAttributes(attrs, R.styleable.StateSwitchButton)
		val text = typeArray.getString(R.styleable.StateSwitchButton_ssb_text)
		// In pixels: the default is 16sp.
		val textSize = typeArray.getDimension(R.styleable.StateSwitchButton_ssb_textSize,
			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16F, context.resources.displayMetrics))
		val textColor = typeArray.getColorStateList(R.styleable.StateSwitchButton_ssb_textColor)
		val isEnabled = typeArray.getBoolean(R.styleable.StateSwitchButton_ssb_isEnabled, true)
		// This is null when the attribute is absent, and the assignment below then leaves the view
		// with no background.
		val backgroundResource = typeArray.getDrawable(R.styleable.StateSwitchButton_ssb_background)
		typeArray.recycle()
		// Inflated with this view as parent, so the label and progress bar looked up below are its
		// children.
		LayoutInflater.from(context).inflate(R.layout.button_switch_state, this)
		findViewById<TextView>(R.id.tv_text).run {
			setText(text)
			// Without the attribute the text keeps its default color.
			if (textColor != null) setTextColor(textColor)
			// Uses the pixel unit because getDimension already converted the value; the default sp
			// unit would scale it a second time.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
		}
		findViewById<ProgressBar>(R.id.progress).run {
			visibility = if (isEnabled) View.GONE else View.VISIBLE
		}
		background = backgroundResource
		// Goes through the override below, so clickability and focus also follow the attribute;
		// the spinner visibility set above is set again there.
		this@StateSwitchButton.isEnabled = isEnabled
	}

	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)
		if (enabled) {
			isClickable = true
			isFocusable = true
			findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
		} else {
			isClickable = false
			isFocusable = false
			findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
		}
	}
}
