// Stand-in for the ad-conversion SDK: ad services are not rebuilt here; init only logs that it ran.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    public void init(Application application, BDConvertConfig config, Activity activity) {
        Log.i("BDConvert", "init (stand-in) for " + application.getPackageName());
    }
}
