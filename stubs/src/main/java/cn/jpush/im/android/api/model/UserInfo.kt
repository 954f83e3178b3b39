// Stand-in for JMessage (cn.jpush.im.android.api.model): a user of the in-memory JMessage stand-in.
package cn.jpush.im.android.api.model

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback

class UserInfo(val userName: String) {
    var nickname: String? = null

    enum class Field { nickname }

    /** No avatar is ever uploaded here, so the answer is always "no avatar". */
    fun getAvatarBitmap(callback: GetAvatarBitmapCallback) {
        callback.gotResult(1, "no avatar", null)
    }
}
