/*
 * A bottom sheet that lists the usable coupons held by the activity's `PayViewModel`. Tapping a
 * coupon selects it by its list position. The no-coupon option selects -1. Every choice, and the
 * close button, dismisses the sheet.
 */
package com.norvaria.passenger.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvaria.passenger.R
import com.norvaria.passenger.ui.adapter.UsableCouponsAdapter
import com.norvaria.passenger.viewmodel.PayViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.dialog_coupon_picker.view.*

class CouponPickerDialog : BottomSheetDialogFragment() {

    // Taken from the activity's scope, so the selection made here is seen by the activity and by
    // anything else sharing that ViewModel.
    private lateinit var viewModel: PayViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This needs the fragment to be attached, which holds once `onCreate` runs.
        viewModel = ViewModelProviders.of(activity!!).get(PayViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_coupon_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = UsableCouponsAdapter()
        // The position indexes the adapter's list, so the order of `couponData` decides which
        // coupon is selected.
        adapter.setOnItemClickListener { _, _, position ->
            viewModel.selectCoupon(position)
            dismiss()
        }

        view.rv_coupons.adapter = adapter
        view.btn_close.setOnClickListener {
            dismiss()
        }
        // -1 means no coupon is used
        view.tv_no_coupon.setOnClickListener {
            viewModel.selectCoupon(-1)
            dismiss()
        }

        // Every new emission replaces the whole list. Observation stops with this fragment's
        // lifecycle.
        viewModel.couponData.observe(this, Observer {
            adapter.setNewData(it)
        })
    }
}
