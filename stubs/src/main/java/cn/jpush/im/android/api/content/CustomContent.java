// Stand-in for JMessage (cn.jpush.im.android.api.content): a custom message's key/value content
// (Java, so that values read back are platform types as the callers use them).
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import java.util.HashMap;
import java.util.Map;

public class CustomContent extends MessageContent {
    private final Map<String, Object> values = new HashMap<>();

    public CustomContent() {
        super(ContentType.custom);
    }

    public void setBooleanValue(String key, Boolean value) {
        values.put(key, value);
    }

    public Boolean getBooleanValue(String key) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : null;
    }

    public void setStringValue(String key, String value) {
        values.put(key, value);
    }

    public String getStringValue(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }
}
