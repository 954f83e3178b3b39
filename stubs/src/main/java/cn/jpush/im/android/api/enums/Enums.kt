// Stand-in for JMessage (cn.jpush.im.android.api.enums): the message kinds, directions and states.
package cn.jpush.im.android.api.enums

enum class ContentType { text, image, location, voice, video, custom }

enum class MessageDirect { send, receive }

enum class MessageStatus { created, send_going, send_success, send_fail, receive_success }
