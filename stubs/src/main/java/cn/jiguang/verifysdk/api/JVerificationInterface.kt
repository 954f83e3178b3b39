// Stand-in for JVerification (cn.jiguang.verifysdk.api): one-key login needs the carrier's network
// check, which is not available here, so the check answers false and the SMS-code login runs.
package cn.jiguang.verifysdk.api

import android.content.Context

fun interface VerifyListener {
    fun onResult(code: Int, content: String?, operator: String?)
}

object JVerificationInterface {
    @JvmStatic
    fun checkVerifyEnable(context: Context): Boolean = false

    /** Answers at once that the number can't be verified (any code but 1000). */
    @JvmStatic
    fun verifyNumber(context: Context, token: String?, phone: String, listener: VerifyListener) {
        listener.onResult(-1, "one-key verification not available", null)
    }
}
