// Stand-in for JMessage (cn.jpush.im.android.api.callback): answers a UserInfo avatar request.
package cn.jpush.im.android.api.callback;

import android.graphics.Bitmap;

public abstract class GetAvatarBitmapCallback {
    public abstract void gotResult(int responseCode, String responseMessage, Bitmap avatar);
}
