package ellatix.taige.uniplugin;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class NetUtil {
    /** The plugin's network config: the common request headers, OAID included. */
    static HashMap<String, String> headers;

    public static void initConfig(Context context, JSONObject config) {
        headers = DeviceInfo.getRequestHeader(context, TgModule.toCookie(config));
    }
}
