/*
 * A single app-wide observable holding the currently selected chat conversation.
 */
package com.norvaria.passenger.livedata

import androidx.lifecycle.MutableLiveData

import cn.jpush.im.android.api.model.Conversation

object SelectedConversation : MutableLiveData<Conversation>()
