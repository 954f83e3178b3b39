/*
 * Shows the passenger's finished orders in a list. onViewCreated asks OrderViewModel for the list
 * and observes it. Each non-null delivery is diffed into the adapter, while a null delivery shows
 * a network-error toast. The adapter is built on first use and binds to the fragment's view, so it
 * depends on the view existing before the first delivery. Tapping an order opens TripActivity
 * unless its status is 2.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvaria.passenger.R
import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.ui.adapter.FinishedOrderAdapter
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.setNewDataByDiff
import com.norvaria.passenger.viewmodel.OrderViewModel
import kotlinx.android.synthetic.main.fragment_finished_order.view.*
import org.jetbrains.anko.startActivity

class FinishedOrderFragment : Fragment() {
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(OrderViewModel::class.java)
    }

    private val orderListAdapter by lazy {
        FinishedOrderAdapter(mutableListOf()).apply {
            // view!! throws if the first delivery arrives while the fragment has no view.
            bindToRecyclerView(view!!.rv_orders)
            setOnItemClickListener { _, _, position ->
                if (data[position].order?.status != 2) {
                    requireActivity().startActivity<TripActivity>("order_id" to data[position].order?.id)
                }
            }
        }
    }

    private val finishedOrderObserver = Observer<MutableList<OrderModel>> {
        // A null list is treated as a failed request rather than an empty result.
        if (it != null)
            orderListAdapter.setNewDataByDiff(it)
        else
            myToast(getString(R.string.net_error))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_finished_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        updateFinishedOrder()
    }

    private fun updateFinishedOrder() {
        // Observation is tied to the fragment's own lifecycle, so updates stop once the fragment
        // is destroyed.
        viewModel.getFinishedOrder(1).observe(this, finishedOrderObserver)
    }

}
