/*
 * Empty subclass of the JPush message receiver that overrides none of its callbacks.
 */
package com.norvaria.passenger.receiver

import cn.jpush.android.service.JPushMessageReceiver

class MyReceiver : JPushMessageReceiver() {
}
