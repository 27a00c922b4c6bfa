// Stand-in for the ad-conversion SDK: ad services are not rebuilt here.
package com.bytedance.ads.convert.config;

public class BDConvertConfig {
}
