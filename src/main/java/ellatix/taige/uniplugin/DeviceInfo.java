/*
 * Builds HTTP request headers that describe the device and app, for a plugin that sends tracking
 * data with its requests. getDeviceInfo fills a static map once with fixed values (identifiers,
 * build data, app version, install time) and refreshes the network type and OAID on every call.
 * getRequestHeader copies that map and moves the identifying keys out of it into a cookie map,
 * merged with caller entries. The cookie map is DES-encrypted with the reversed uuid2 as key and
 * sent as the Session cookie, while the rest goes as plain JSON. MMKV has to be initialized, as
 * TgModule.initSdk does, before the MMKV-backed getters run.
 */
package ellatix.taige.uniplugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.tencent.mmkv.MMKV;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DeviceInfo {
    private static final String KEY_UUID = "key_uuid";
    /**
     * Cached field map shared by every call; getRequestHeader copies it before changing anything,
     * so the cache keeps its values.
     */
    private static HashMap<String, String> generic;
    private static String androidId;
    /**
     * -1 means the ABI width has not been worked out yet; after the first getAbi call it holds 32
     * or 64.
     */
    private static int abi = -1;

    private static String setNotNull(String str) {
        return str == null ? "" : str;
    }

    private static HashMap<String, String> getDeviceInfo(Context context) {
        // Only the first call gathers the fixed fields; later calls reuse them and only overwrite
        // net and oaid below.
        if (generic == null) {
            generic = new HashMap<>();
            generic.put("os", "android");
            generic.put("device", setNotNull(getDeviceCode(context)));
            generic.put("id", setNotNull(getAndroidId(context)));
            generic.put("uuid", setNotNull(getUUID(context)));
            generic.put("uuid2", setNotNull(getUUID2(context)));
            generic.put("ver", getVersionName(context));
            generic.put("os-ver", setNotNull(Build.VERSION.RELEASE));
            generic.put("mode", setNotNull(Build.MODEL));
            generic.put("manu", setNotNull(Build.MANUFACTURER));
            generic.put("os-code", "" + Build.VERSION.SDK_INT);
            generic.put("brand", setNotNull(Build.BRAND));
            generic.put("density", getDeviceDensity(context));
            generic.put("pkg", context.getPackageName());
            generic.put("abi", "" + getAbi());
            generic.put("imei", getImei(context));
            generic.put("installday", "" + getInstallTime(context));
        }
        // Network and OAID can change while the process lives, so they are read again on every
        // call.
        generic.put("net", setNotNull(getNetworkType(context).getStr()));
        generic.put("oaid", getOaid(context));
        return generic;
    }

    private static String getDeviceCode(Context context) {
        return "";
    }

    @SuppressLint("HardwareIds")
    private static String getImei(Context context) {
        // On Android 10 (Q) and later this returns an empty string without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        if (context == null) {
            return "";
        }
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getImei();
            // When the IMEI is empty the MEID is returned instead, which may itself be empty or
            // null.
            if (TextUtils.isEmpty(imei)) {
                return telephonyManager.getMeid();
            }
            return imei;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getAndroidId(Context context) {
        // The ID is cached in a static field after the first successful read; if the read throws,
        // the field stays null and an empty string is returned.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
            }
        }
        return setNotNull(androidId);
    }

    private static String getDeviceDensity(Context context) {
        return "" + context.getResources().getDisplayMetrics().density;
    }

    /**
     * Reads a stored value from multi-process MMKV; on the first run it takes UUidManager's uuid2
     * and saves it, so the same value comes back after restarts.
     */
    private static String getUUID2(Context context) {
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        if (mmkv == null) {
            return "";
        }
        String str = mmkv.decodeString("key_uuid2");
        if (TextUtils.isEmpty(str)) {
            str = UUidManager.getInstance().getUuid2();
            mmkv.encode("key_uuid2", str);
        }
        return setNotNull(str);

    }

    /**
     * Works like getUUID2 but with KEY_UUID and UUidManager's first UUID, giving a second ID that
     * stays stable across launches.
     */
    private static String getUUID(Context context) {
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        if (mmkv == null) {
            return "";
        }
        String str = mmkv.decodeString(KEY_UUID);
        if (TextUtils.isEmpty(str)) {
            str = UUidManager.getInstance().getUUid();
            mmkv.encode(KEY_UUID, str);
        }
        return setNotNull(str);
    }

    /**
     * Stores the OAID so getOaid can read it; a null value is saved as an empty string.
     */
    public static void setOaid(String oaid) {
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        if (mmkv != null) {
            mmkv.encode("key_oaid", setNotNull(oaid));
        }
    }

    private static String getOaid(Context context) {
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        if (mmkv == null) {
            return "";
        }
        return mmkv.decodeString("key_oaid");
    }

    @SuppressLint("MissingPermission")
    private static NetworkType getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return NetworkType.TYPE_UNKNOWN;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) return NetworkType.TYPE_UNKNOWN;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.TYPE_WIFI;
        }
        NetworkInfo.State state = info.getState();
        String subName = info.getSubtypeName();
        if (state == null) {
            return NetworkType.TYPE_UNKNOWN;
        }
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            // 子类型名含LTE时按4G处理
            if (!TextUtils.isEmpty(subName) && subName.toUpperCase().contains("LTE")) {
                return NetworkType.TYPE_4G;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NetworkType.TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NetworkType.TYPE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkType.TYPE_4G;
                default:
                    // Subtypes outside the table fall back to the subtype name: for example, a
                    // name of "WCDMA" gives "3g", while any other name gives "unknown".
                    if ("TD-SCDMA".equalsIgnoreCase(subName) || "WCDMA".equalsIgnoreCase(subName) || "CDMA2000".equalsIgnoreCase(subName)) {
                        return NetworkType.TYPE_3G;
                    } else {
                        return NetworkType.TYPE_UNKNOWN;
                    }
            }
        }
        return NetworkType.TYPE_UNKNOWN;
    }

    /**
     * Network categories, each paired with the lowercase label that goes into the "net" field.
     */
    private enum NetworkType {
        TYPE_UNKNOWN("unknown"),
        TYPE_WIFI("wifi"),
        TYPE_2G("2g"),
        TYPE_3G("3g"),
        TYPE_4G("4g");

        private String str;

        NetworkType(String str) {
            this.str = str;
        }

        private String getStr() {
            return str;
        }
    }

    /**
     * Returns 64 if any supported ABI name contains "64" (for example "arm64-v8a"), otherwise 32;
     * the result is cached in the static field.
     */
    private static int getAbi() {
        if (abi != -1) return abi;
        String[] abis = Build.SUPPORTED_ABIS;
        // The loop variable hides the static field, so the field is written through
        // DeviceInfo.abi.
        for (String abi : abis) {
            if (abi.contains("64")) {
                DeviceInfo.abi = 64;
                break;
            }
        }
        if (DeviceInfo.abi == -1) {
            DeviceInfo.abi = 32;
        }
        return DeviceInfo.abi;
    }

    private static String getVersionName(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the first install time in milliseconds since the epoch, or 0 if the package lookup
     * fails.
     */
    private static long getInstallTime(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static HashMap<String, String> getRequestHeader(Context context, HashMap<String, String> uniCookieMap) {
        HashMap<String, String> header = new HashMap<>();
        // A copy is taken because the loop below blanks keys, and blanking the cached map would
        // wipe them for later calls.
        HashMap<String, String> trace = new HashMap<>(getDeviceInfo(context));
        String uuid2 = setNotNull(trace.get("uuid2"));
        HashMap<String, String> cookieMap = new HashMap<>();
        // Each listed key is moved into the cookie map and set to "" in the trace; "carrier" is
        // never filled by getDeviceInfo, so the cookie gets null for it and the trace gets "".
        String[] keys = {"device", "id", "mode", "manu", "brand", "carrier", "net", "oaid", "imei"};
        for (String key : keys) {
            cookieMap.put(key, trace.get(key));
            trace.put(key, "");
        }
        if (uniCookieMap != null && !uniCookieMap.isEmpty()) {
            // Caller entries are added after the device values, so a caller key such as "net"
            // overrides the device's value.
            for (String key : uniCookieMap.keySet()) {
                cookieMap.put(key, uniCookieMap.get(key));
            }
        }
        header.put("x-mygold-trace", JSON.toJSONString(trace));
        try {
            // The key is uuid2 reversed, so "ab12…" becomes "…21ba"; if uuid2 is empty, encrypt
            // throws because the key is shorter than 8 characters, and the Base64 output is
            // URL-encoded because it can contain "+" and "/".
            header.put("Cookie", "Session=" + URLEncoder.encode(encrypt(new StringBuilder(uuid2).reverse().toString(), JSON.toJSONString(cookieMap)), "utf-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
        return header;
    }

    /**
     * Encrypts UTF-8 data with DES in CBC mode with PKCS5 padding and a fixed IV, and
     * Base64-encodes the result without padding or line breaks; it returns null for null data and
     * "" if the cipher fails.
     */
    private static String encrypt(String key, String data) {
        if (key == null || key.length() < 8)
            throw new RuntimeException("key不能小于8位");
        if (data == null) {
            return null;
        }
        try {
            Key deskey = generateKey(key);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, deskey, iv);
            byte[] results = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(results, Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * DESKeySpec uses only the first 8 bytes of the password, so with a 32-character reversed
     * uuid2, only its first 8 characters affect the key.
     */
    private static Key generateKey(String password) throws Exception {
        DESKeySpec dks = new DESKeySpec(password.getBytes(StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(dks);
    }


}
