// Stand-in for the uni-app runtime (the host that loads this module), which no registry serves:
// the host's page instance, holding the Context it runs in (for an app, the Activity).
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
