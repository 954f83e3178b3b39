// Stand-in for JMessage (cn.jpush.im.api): the result callback of the in-memory JMessage stand-in
// (Java, so that callers may declare the message String or String?).
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
