/* Stand-in for the Kscyun ad SDK's reward listener (ad service, not available here). */
package com.melsatix.ad.sdk;

public interface IKsyunRewardVideoAdListener {
    void onAdAwardSuccess(String adSlotId);

    void onAdAwardFailed(String adSlotId, int errCode, String errMsg);
}
