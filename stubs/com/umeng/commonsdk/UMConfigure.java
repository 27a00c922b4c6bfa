// Stand-in for the analytics SDK, which no registry serves. The OAID comes from the device's vendor
// service; this one makes up one OAID per process at random, as a device hands its own.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.UUID;

public class UMConfigure {
    private static final String OAID = UUID.randomUUID().toString();

    public static void getOaid(Context context, OnGetOaidListener listener) {
        listener.onGetOaid(OAID);
    }
}
