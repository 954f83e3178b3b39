/*
 * Shows a bottom sheet whose content is one of four layouts, picked by the Page passed in. Each
 * layout's cancel button dismisses the sheet. Each confirm button reads the current widget state
 * at click time and hands it to onConfirmButtonClick together with the dialog. Only the MESSAGE
 * page dismisses itself after confirming; on the other pages the callback must close the dialog
 * through the reference it receives.
 */
package com.norvaria.passenger.ui.widget

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioGroup
import com.norvaria.passenger.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * selectedRequire is read only by the MESSAGE page; when non-empty it must hold at least three
 * entries, or the indexing below throws.
 */
class BottomDialog(context: Context, page: Page, selectedRequire: List<Boolean>?) :
    BottomSheetDialog(context) {
    /**
     * The result arrives as Any and the caller must cast it: the counter sum for PERSONS and DATE,
     * an ArrayList of three Booleans for MESSAGE, and the checked RadioButton id for MODE.
     */
    var onConfirmButtonClick: (Any, BottomDialog) -> Unit = { _, _ -> }
    enum class Page {
        PERSONS, MESSAGE, MODE, DATE
    }

    init {
        // The when covers every Page constant, so popView is always assigned before
        // setContentView.
        val popView: View = when (page) {
            Page.PERSONS -> {
                layoutInflater.inflate(R.layout.pop_passenger_num, null).apply {
                    findViewById<Button>(R.id.btn_cancel).run {
                        setOnClickListener { this@BottomDialog.dismiss() }
                    }
                    findViewById<Button>(R.id.btn_confirm).run {
                        setOnClickListener {
                            // Looks up the three counters at click time, so later taps are
                            // counted; for example 2 adults, 1 child and 0 infants give 2 + 1 + 0
                            // = 3.
                            val selectedNum =
                                this@apply.findViewById<IncreaseDecreaseView>(R.id.adult_num).getSelectedNum() +
                                        this@apply.findViewById<IncreaseDecreaseView>(R.id.children_num).getSelectedNum() +
                                        this@apply.findViewById<IncreaseDecreaseView>(R.id.infant_num).getSelectedNum()
                            // The dialog stays open here, so the callback decides whether to
                            // dismiss it.
                            onConfirmButtonClick(selectedNum, this@BottomDialog)
                        }
                    }
                }
            }

            Page.MESSAGE -> {
                layoutInflater.inflate(R.layout.pop_require, null).apply {
                    // A null or empty list leaves the checkboxes at their layout defaults.
                    if (selectedRequire != null && selectedRequire.isNotEmpty()) {
                        findViewById<CheckBox>(R.id.cb_1).isChecked = selectedRequire[0]
                        findViewById<CheckBox>(R.id.cb_2).isChecked = selectedRequire[1]
                        findViewById<CheckBox>(R.id.cb_3).isChecked = selectedRequire[2]
                    }
                    findViewById<Button>(R.id.btn_cancel1).run {
                        setOnClickListener { this@BottomDialog.dismiss() }
                    }
                    findViewById<Button>(R.id.btn_confirm1).run {
                        setOnClickListener {
                            val requires = ArrayList<Boolean>()
                            requires.add(this@apply.findViewById<CheckBox>(R.id.cb_1).isChecked)
                            requires.add(this@apply.findViewById<CheckBox>(R.id.cb_2).isChecked)
                            requires.add(this@apply.findViewById<CheckBox>(R.id.cb_3).isChecked)
                            onConfirmButtonClick(requires, this@BottomDialog)
                            // Dismissing after the callback lets the callback run while the sheet
                            // is still showing.
                            this@BottomDialog.dismiss()
                        }
                    }
                }
            }

            Page.MODE -> {
                layoutInflater.inflate(R.layout.pop_mode, null).apply {
                    // Pre-checks the first option every time the dialog is built, so confirming
                    // without a change reports rb_mode_1.
                    findViewById<RadioGroup>(R.id.rg_mode)
                        .check(R.id.rb_mode_1)
                    findViewById<Button>(R.id.btn_cancel2).run {
                        setOnClickListener { this@BottomDialog.dismiss() }
                    }
                    findViewById<Button>(R.id.btn_confirm2).run {
                        setOnClickListener {
                            val rbSelected = this@apply.findViewById<RadioGroup>(R.id.rg_mode)
                                .checkedRadioButtonId
                            onConfirmButtonClick(rbSelected, this@BottomDialog)
                        }
                    }
                }
            }

            Page.DATE -> {
                layoutInflater.inflate(R.layout.pop_start_date, null).apply {
                    findViewById<Button>(R.id.btn_cancel).run {
                        setOnClickListener { this@BottomDialog.dismiss() }
                    }
                    findViewById<Button>(R.id.btn_confirm).run {
                        setOnClickListener {
                            // Reads the same counter ids as PERSONS and returns their sum in the
                            // same way.
                            val selectedNum =
                                this@apply.findViewById<IncreaseDecreaseView>(R.id.adult_num).getSelectedNum() +
                                        this@apply.findViewById<IncreaseDecreaseView>(R.id.children_num).getSelectedNum() +
                                        this@apply.findViewById<IncreaseDecreaseView>(R.id.infant_num).getSelectedNum()
                            onConfirmButtonClick(selectedNum, this@BottomDialog)
                        }
                    }
                }
            }
        }
        setContentView(popView)
    }
}
