/*
 * A bottom sheet for choosing adult, child and infant counts with three counter widgets. It takes
 * its view model from the host activity and refills the counters from the person data whenever
 * that data changes. Confirm writes the three selected counts back and closes the sheet, while
 * cancel closes it without writing.
 */
package com.norvaria.passenger.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.norvaria.passenger.R
import com.norvaria.passenger.manager.PayManager
import com.norvaria.passenger.viewmodel.MainViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PersonNumDialog: BottomSheetDialogFragment(), PayManager {
    companion object {
        fun newInstance(): PersonNumDialog {
            return PersonNumDialog()
        }
    }
    private lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the counts are shared with the activity and its other
        // fragments. The fragment must already be attached here, or the !! throws.
        viewModel = ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_person_num, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new value overwrites all three counters, so unconfirmed edits are replaced if the
        // data changes while the sheet is open.
        viewModel.personData.observe(this, Observer { model ->
            view.findViewById<IncreaseDecreaseView>(R.id.adult_num).setNum(model.adultNum)
            view.findViewById<IncreaseDecreaseView>(R.id.children_num).setNum(model.childrenNum)
            view.findViewById<IncreaseDecreaseView>(R.id.infant_num).setNum(model.infantNum)
        })
        view.findViewById<ImageButton>(R.id.btn_cancel).setOnClickListener{
            dismiss()
        }
        view.findViewById<StateSwitchButton>(R.id.btn_confirm).setOnClickListener {
            // The counts are read at click time, so the numbers the user stepped to are sent
            // rather than the last observed values.
            val adultNum = view.findViewById<IncreaseDecreaseView>(R.id.adult_num)!!.getSelectedNum()
            val childNum = view.findViewById<IncreaseDecreaseView>(R.id.children_num)!!.getSelectedNum()
            val infantNum = view.findViewById<IncreaseDecreaseView>(R.id.infant_num)!!.getSelectedNum()
            viewModel.updatePersonNum(adultNum, childNum, infantNum)
            dismiss()
        }
    }
}
