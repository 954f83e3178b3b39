/*
 * Receives ad image clicks, where view and info may be null, and ignores them.
 */
package com.norvaria.passenger.ui

import android.view.View
import com.uuch.adlibrary.AdManager
import com.uuch.adlibrary.bean.AdInfo

object AdImageClickListener : AdManager.OnImageClickListener {
    override fun onImageClick(view: View?, info: AdInfo?) {
    }
}
