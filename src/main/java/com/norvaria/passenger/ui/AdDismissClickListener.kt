/*
 * Click handler that dismisses the AdManager's ad dialog on any click.
 */
package com.norvaria.passenger.ui

import android.view.View
import com.uuch.adlibrary.AdManager

class AdDismissClickListener(private val adManager: AdManager) : View.OnClickListener {

    override fun onClick(v: View) = adManager.dismissAdDialog()
}
