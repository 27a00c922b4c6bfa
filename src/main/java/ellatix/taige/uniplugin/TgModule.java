/*
 * Exposes two methods to the uni-app JavaScript side. initSdk, run on the UI thread, starts MMKV,
 * asks for the OAID, and starts the conversion SDK. The OAID callback saves the ID for DeviceInfo
 * and then sets up NetUtil, so that setup waits for the OAID. getRequestHeader turns the JS object
 * into cookie entries and returns DeviceInfo's headers.
 */
package ellatix.taige.uniplugin;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TgModule extends UniModule {
    @UniJSMethod(uiThread = true)
    public void initSdk(JSONObject jsonObject) {
        // Nothing is started unless the module runs in an Activity, because the SDKs below need an
        // Activity or its Application.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            // MMKV must be initialized before DeviceInfo.setOaid, which runs in the callback, and
            // before any DeviceInfo read.
            MMKV.initialize(activity);
            UMConfigure.getOaid(activity, s -> {
                DeviceInfo.setOaid(s);
                NetUtil.initConfig(activity, jsonObject);
            });
            BDConvertConfig config = new BDConvertConfig();
            BDConvert.INSTANCE.init(activity.getApplication(), config, activity);
        }
    }

    @UniJSMethod(uiThread = false)
    public Map<String, String> getRequestHeader(JSONObject jsonObject) {
        HashMap<String, String> cookie = toCookie(jsonObject);
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            return DeviceInfo.getRequestHeader(activity, cookie);
        }
        return null;
    }

    /** The object's entries as string cookie values; a null object gives none. */
    static HashMap<String, String> toCookie(JSONObject jsonObject) {
        HashMap<String, String> cookie = new HashMap<>();
        if (jsonObject != null) {
            Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    cookie.put(key, (String) value);
                } else {
                    // Values that are not strings are turned into text, so 3 becomes "3" and a
                    // JSON null becomes "null".
                    cookie.put(key, value + "");
                }
            }
        }
        return cookie;
    }
}
