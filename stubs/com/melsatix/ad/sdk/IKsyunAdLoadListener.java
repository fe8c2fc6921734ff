/* Stand-in for the Kscyun ad SDK's load listener (ad service, not available here). */
package com.melsatix.ad.sdk;

public interface IKsyunAdLoadListener {
    void onAdInfoSuccess();

    void onAdInfoFailed(int errCode, String errMsg);

    void onAdLoaded(String adSlotId);
}
