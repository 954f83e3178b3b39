// Stand-in for Baidu trace (com.baidu.trace.model): a pushed message (fence alarms); the stand-in
// has no fences, so none is ever pushed.
package com.baidu.trace.model

import com.baidu.trace.api.fence.FenceAlarmPushInfo

class PushMessage(val fenceAlarmPushInfo: FenceAlarmPushInfo?)
