/*
 * Empty subclass of JPush's JCommonService that adds no behavior of its own.
 */
package com.norvaria.passenger.service

import cn.jpush.android.service.JCommonService

class MyService : JCommonService()
