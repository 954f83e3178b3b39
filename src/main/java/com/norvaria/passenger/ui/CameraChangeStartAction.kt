/*
 * Zero-argument action that does nothing when invoked, usable wherever () -> Unit fits.
 */
package com.norvaria.passenger.ui

object CameraChangeStartAction : () -> Unit {
    override fun invoke() {
    }
}
