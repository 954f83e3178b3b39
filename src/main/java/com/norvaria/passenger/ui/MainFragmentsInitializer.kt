/*
 * Supplies a new, empty, mutable fragment list each time it is invoked.
 */
package com.norvaria.passenger.ui

import androidx.fragment.app.Fragment

object MainFragmentsInitializer : () -> List<Fragment> {
    override fun invoke() = mutableListOf<Fragment>()
}
