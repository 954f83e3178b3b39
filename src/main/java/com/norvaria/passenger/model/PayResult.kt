/*
 * Shared holder for a WeChat pay request and its success and failure callbacks.
 */
package com.norvaria.passenger.model

import com.tencent.mm.opensdk.modelpay.PayReq

class PayResult {
    var payReq: PayReq? = null

    var onSuccess: (() -> Unit)? = null
    var onFailure: (() -> Unit)? = null

    companion object {
        /**
         * The instance is created on first access, using lazy's default synchronized mode.
         */
        val instance by lazy {
            PayResult()
        }
    }
}
