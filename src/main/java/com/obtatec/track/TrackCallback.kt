package com.obtatec.track

/**
 * Results of starting and stopping gathering; message may be null.
 */
interface TrackCallback {
    /**
     * @param status 状态码
     * @param message 状态信息
     */
    fun onStartGather(status: Int, message: String?)

    /**
     * @param status 状态码
     * @param message 状态信息
     */
    fun onStopGather(status: Int, message: String?)
}
