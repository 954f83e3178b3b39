/*
 * Lists the passenger's unfinished orders and opens the trip screen for a tapped one. Once the
 * view exists, the fragment observes the view model's unfinished-order data. Each non-null list
 * replaces the adapter's contents, and a null value shows a network-error toast.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.passenger.R
import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.ui.adapter.UnfinishedOrderAdapter
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.viewmodel.OrderViewModel
import org.jetbrains.anko.startActivity

class UnfinishedOrderFragment : Fragment() {
    private val viewModel: OrderViewModel by lazy {
        ViewModelProviders.of(this).get(OrderViewModel::class.java)
    }

    /**
     * The adapter is built on first use, from the observer, so the view already exists and the
     * RecyclerView can be found.
     */
    private val orderListAdapter: UnfinishedOrderAdapter by lazy {
        UnfinishedOrderAdapter(mutableListOf()).also { adapter ->
            adapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv_orders))
            adapter.setEmptyView(R.layout.view_no_order)
            adapter.setOnItemClickListener { _, _, pos ->
                val orderWithDriver = adapter.data[pos]
                // The order id can be null when an item carries no order; it is passed under the
                // "order_id" extra.
                requireActivity().startActivity<TripActivity>("order_id" to orderWithDriver.order?.id)
            }
        }
    }

    /**
     * A null list is taken to mean loading failed.
     */
    private val unfinishedOrderObserver = Observer<List<OrderModel>>{
        it?.let{
            orderListAdapter.setNewData(it)
        } ?: myToast(getString(R.string.net_error))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_unfinished_order, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observation starts only here, after the layout is inflated.
        initView()

    }

    private fun initView(){
        updateUnfinishedOrder()
    }

    private fun updateUnfinishedOrder(){
        viewModel.unfinishedOrder.observe(this, unfinishedOrderObserver)
    }

}
