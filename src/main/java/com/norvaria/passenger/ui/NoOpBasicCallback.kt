/*
 * Callback that accepts any result code and description and ignores both.
 */
package com.norvaria.passenger.ui

import cn.jpush.im.api.BasicCallback

class NoOpBasicCallback : BasicCallback() {
    override fun gotResult(responseCode: Int, responseDesc: String?) {
        // No Operation
    }
}
