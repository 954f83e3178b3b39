package com.norvaria.passenger.ui

import com.norvaria.passenger.model.OrderGeneratedModel
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Opens the trip of the order just made.
 */
class JTaxiOrderDelayedRunnable(
    private val observer: JTaxiOrderObserver<*>,
    private val model: OrderGeneratedModel
) : Runnable {
    override fun run() {
        AnkoInternals.internalStartActivity(observer.fragment.requireActivity(), TripActivity::class.java,
            arrayOf("order_id" to model.id))
    }
}
