package com.norvaria.passenger.ui

import com.norvaria.passenger.model.OrderGeneratedModel
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Opens the trip of the order just made, from the host activity taken when the runnable is made, as
 * the user may switch tabs before it runs.
 */
class JTaxiOrderDelayedRunnable(
    observer: JTaxiOrderObserver,
    private val model: OrderGeneratedModel
) : Runnable {
    private val activity = observer.fragment.requireActivity()

    override fun run() {
        AnkoInternals.internalStartActivity(activity, TripActivity::class.java,
            arrayOf("order_id" to model.id))
    }
}
