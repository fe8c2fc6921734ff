/* Stand-in for the Kscyun ad SDK's init listener (ad service, not available here). */
package com.melsatix.ad.sdk;

import java.util.Map;

public interface IKsyunAdInitResultListener {
    void onSuccess(Map<String, String> result);

    void onFailure(int code, String msg);
}
