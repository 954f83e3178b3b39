// Stand-in for JMessage (cn.jpush.im.android.api.options): options of register and send.
package cn.jpush.im.android.api.options

class RegisterOptionalUserInfo {
    var nickname: String? = null
}

class MessageSendingOptions {
    var isNeedReadReceipt = false
}
