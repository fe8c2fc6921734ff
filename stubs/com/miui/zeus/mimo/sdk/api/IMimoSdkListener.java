/* Stand-in for the Mimo ad SDK's init listener (ad service, not available here). */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
