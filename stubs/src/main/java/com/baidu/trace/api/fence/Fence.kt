// Stand-in for Baidu trace (com.baidu.trace.api.fence): fence alarm types.
package com.baidu.trace.api.fence

import com.baidu.trace.model.Point

enum class MonitoredAction { enter, exit }

class FenceAlarmPushInfo(val fenceName: String, val monitoredAction: MonitoredAction, val currentPoint: Point)
