/*
 * Zero-argument function object whose invocation does nothing and returns Unit.
 */
package com.norvaria.passenger.ui

object CameraChangeFinishAction : () -> Unit {
    override fun invoke() {
    }
}
