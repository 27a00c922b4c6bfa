package ellatix.taige.uniplugin;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class NetUtil {
    /** The plugin's network config: the common request headers, OAID included. */
    static HashMap<String, String> headers;

    public static void initConfig(Context context, JSONObject config) {
        HashMap<String, String> cookie = new HashMap<>();
        if (config != null) {
            for (Map.Entry<String, Object> entry : config.entrySet()) {
                cookie.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        headers = DeviceInfo.getRequestHeader(context, cookie);
    }
}
