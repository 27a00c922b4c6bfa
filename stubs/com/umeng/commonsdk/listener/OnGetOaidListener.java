// Stand-in for the analytics SDK, which no registry serves: answers with the device's OAID.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
