// Stand-in for the uni-app runtime (the host that loads this module), which no registry serves:
// the base of a native module; the host sets mUniSDKInstance before it calls a method.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
