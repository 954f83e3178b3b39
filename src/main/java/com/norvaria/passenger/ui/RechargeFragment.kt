/*
 * Lists income records: it observes the view model's capital data and shows every entry whose
 * incomeType is not 1 in a CapitalDetailsAdapter.
 */
package com.norvaria.passenger.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.passenger.R
import com.norvaria.passenger.ui.adapter.CapitalDetailsAdapter
import com.norvaria.passenger.viewmodel.CapitalDetailsViewModel

/**
 * The "收入明细" page of CapitalDetailsActivity, from the activity's capital data: every other incomeType is income.
 */
class RechargeFragment : BaseFragment<CapitalDetailsViewModel>() {

    override val layoutResID: Int
        get() = R.layout.fragment_capital_list

    override fun initUI(root: View) {
        val adapter = CapitalDetailsAdapter()
        root.findViewById<RecyclerView>(R.id.rv_capital).adapter = adapter
        // Together with ConsumptionFragment's filter, every entry lands on exactly one page. For
        // example, incomeTypes [1, 2, 3] keep 2 and 3 here.
        viewModel.capitalData.observe(this, Observer { adapter.setNewData(it?.detail?.filter { d -> d.incomeType != 1 }) })
    }
}
