/*
 * Function object that dismisses whatever dialog it is invoked with.
 */
package com.norvaria.passenger.ui

import android.content.DialogInterface

object DialogDismissAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
