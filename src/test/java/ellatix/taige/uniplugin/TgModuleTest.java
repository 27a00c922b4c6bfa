/*
 * Robolectric tests that drive TgModule the way the uni-app host does: a UniSDKInstance wraps an
 * Activity, then initSdk runs, then getRequestHeader. They check that initSdk stores the OAID in
 * MMKV and fills the static NetUtil.headers. They check that the x-mygold-trace header carries os,
 * pkg and a 32-character uuid2 with device fields left empty. Every check on cookie contents goes
 * through the session helper, which decrypts the Session cookie with a key taken from that same
 * trace header.
 */
package ellatix.taige.uniplugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TgModuleTest {
    /**
     * Trace keys that must come back as empty strings; the null-input test also uses this list as
     * the only keys a session may hold.
     */
    private static final List<String> BLANKED =
            Arrays.asList("device", "id", "mode", "manu", "brand", "carrier", "net", "oaid", "imei");
    private Activity activity;
    private TgModule module;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new TgModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        // Each test starts from a module already initialized once with no config, as a host would
        // leave it.
        module.initSdk(null);
    }

    @Test
    public void initSdkStoresTheOaidAndKeepsTheNetworkHeaders() throws Exception {
        // NetUtil.headers is static and was already set in setUp, so clearing it makes the later
        // reads prove that this call set it.
        NetUtil.headers = null;
        module.initSdk(JSON.parseObject("{\"channel\":\"web\",\"ab\":2}"));

        String[] handed = new String[1];
        UMConfigure.getOaid(activity, oaid -> handed[0] = oaid);
        assertNotNull(handed[0]);
        assertEquals(handed[0], MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("key_oaid"));
        JSONObject session = session(NetUtil.headers);
        assertEquals(handed[0], session.get("oaid"));
        assertEquals("web", session.get("channel"));
        // The numeric 2 comes back as the string "2", so session values are expected as strings.
        assertEquals("2", session.get("ab"));
    }

    @Test
    public void requestHeaderBlanksTheTraceAndEncryptsTheSession() throws Exception {
        Map<String, String> header = module.getRequestHeader(JSON.parseObject("{\"token\":\"abc\",\"uid\":7}"));

        JSONObject trace = JSON.parseObject(header.get("x-mygold-trace"));
        assertEquals("android", trace.get("os"));
        assertEquals(activity.getPackageName(), trace.get("pkg"));
        assertEquals(32, trace.getString("uuid2").length());
        for (String key : BLANKED) {
            assertEquals(key, "", trace.get(key));
        }
        JSONObject session = session(header);
        assertEquals("abc", session.get("token"));
        assertEquals("7", session.get("uid"));
        assertEquals(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("key_oaid"), session.get("oaid"));
    }

    @Test
    public void sessionCarriesTheNetworkType() throws Exception {
        assertEquals("wifi", netOf(network(ConnectivityManager.TYPE_WIFI, 0, "")));
        // The subtype code is unknown, so the expected "4g" can only come from the subtype name
        // "LTE_CA".
        assertEquals("4g", netOf(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, "LTE_CA")));
        assertEquals("2g", netOf(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "EDGE")));
        assertEquals("3g", netOf(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, "UMTS")));
        // With no active network the session reports "unknown".
        assertEquals("unknown", netOf(null));
    }

    @Test
    public void nullArgumentGivesNoExtraCookieEntries() throws Exception {
        Map<String, String> header = module.getRequestHeader(null);

        assertNotNull(header.get("x-mygold-trace"));
        // A null argument may add only the standard keys, never caller entries.
        assertTrue(BLANKED.containsAll(session(header).keySet()));
    }

    @Test
    public void withoutAnActivityContextNothingHappens() {
        // An Application context, not an Activity, must leave both calls without effect: headers
        // stay null and no header map is returned.
        NetUtil.headers = null;
        module.mUniSDKInstance = new UniSDKInstance(activity.getApplication());
        module.initSdk(JSON.parseObject("{\"channel\":\"web\"}"));
        assertNull(NetUtil.headers);
        assertNull(module.getRequestHeader(JSON.parseObject("{\"token\":\"abc\"}")));

        // A missing page instance must also give null rather than throw.
        module.mUniSDKInstance = null;
        module.initSdk(null);
        assertNull(module.getRequestHeader(null));
    }

    private static NetworkInfo network(int type, int subtype, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        // setSubtype also sets the subtype name, which the "4g" case depends on.
        info.setSubtype(subtype, subtypeName);
        return info;
    }

    private String netOf(NetworkInfo info) throws Exception {
        // Passing null here simulates having no connection.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        return session(module.getRequestHeader(null)).getString("net");
    }

    /** Opens the Session cookie as the server does: DES/CBC keyed by the reversed uuid2 of the trace. */
    private static JSONObject session(Map<String, String> header) throws Exception {
        String uuid2 = JSON.parseObject(header.get("x-mygold-trace")).getString("uuid2");
        // The key is uuid2 reversed; DESKeySpec uses only the first 8 bytes, so a 32-character
        // uuid2 contributes its last 8 characters in reverse.
        byte[] key = new StringBuilder(uuid2).reverse().toString().getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec("12345678".getBytes(UTF_8)));
        // The cookie value is "Session=" followed by URL-encoded Base64 ciphertext, so the prefix
        // is stripped and the value is URL-decoded before Base64 decoding.
        String sealed = URLDecoder.decode(header.get("Cookie").substring("Session=".length()), "utf-8");
        return JSON.parseObject(new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), UTF_8));
    }
}
