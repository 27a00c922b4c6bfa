package ellatix.taige.uniplugin;

import android.app.Activity;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the uni-app host's part and no more. It builds an Activity, creates the module as the
 * runtime does, calls initSdk and getRequestHeader with the user's JSON and prints what JavaScript gets.
 * mvn -q test -Dtest=UniHostExample -Dinit='{"channel":"web"}' -Dcookie='{"token":"abc","uid":7}'
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TgModule module = new TgModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.initSdk(JSON.parseObject(System.getProperty("init", "{}")));
        System.out.println(JSON.toJSONString(module.getRequestHeader(JSON.parseObject(System.getProperty("cookie", "{}")))));
    }
}
