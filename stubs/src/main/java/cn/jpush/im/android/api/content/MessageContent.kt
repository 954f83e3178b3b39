// Stand-in for JMessage (cn.jpush.im.android.api.content): message contents of the in-memory JMessage.
package cn.jpush.im.android.api.content

import cn.jpush.im.android.api.enums.ContentType

abstract class MessageContent(val contentType: ContentType)

class TextContent(val text: String) : MessageContent(ContentType.text)
