/*
 * A non-cancelable bottom sheet for picking a date from now up to one month ahead. `newInstance`
 * builds the dialog and puts the route endpoints into its arguments. Confirming passes the date
 * view's current selection to the listener set through `setOnSelectedListener`, then dismisses.
 * Cancelling only dismisses.
 */
package com.norvaria.passenger.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.amap.api.services.route.RouteSearch
import com.norvaria.passenger.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.dialog_date_picker.view.*
import java.util.Calendar
import java.util.Locale

class DatePickerDialog : BottomSheetDialogFragment() {

    /**
     * The default no-op lets confirm work with no listener. The listener lives only in this field,
     * not in the arguments, so a recreated dialog falls back to the no-op.
     */
    private var onSelected: (date: Calendar) -> Unit = { }

    fun setOnSelectedListener(l: (date: Calendar) -> Unit) {
        onSelected = l
    }

    companion object {
        const val FROM_AND_TO = "from_and_to"

        /**
         * The route is stored as a Parcelable in the arguments bundle, which survives fragment
         * recreation.
         */
        fun newInstance(fromAndTo: RouteSearch.FromAndTo): DatePickerDialog {
            val dialog = DatePickerDialog()
            val bundle = Bundle()
            bundle.putParcelable(FROM_AND_TO, fromAndTo)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val fromAndTo: RouteSearch.FromAndTo? = it.getParcelable(FROM_AND_TO)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Back presses and taps outside no longer close the sheet, so only the two buttons dismiss
        // it.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_date_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Selectable range: from now to one month ahead
        val startDate = Calendar.getInstance(Locale.getDefault())
        val endDate = Calendar.getInstance(Locale.getDefault())
        // `Calendar` clamps to the last valid day of the month, so January 31 becomes February 28
        // or 29.
        endDate.add(Calendar.MONTH, 1)

        view.date_view.setStartDate(startDate)
        view.date_view.setEndDate(endDate)

        view.btn_cancel.setOnClickListener {
            dismiss()
        }

        view.btn_confirm.setOnClickListener {
            // The selected date is read at the moment of the click, so it reflects the user's last
            // change.
            onSelected(view.date_view.selectedDate)
            dismiss()
        }
    }
}
