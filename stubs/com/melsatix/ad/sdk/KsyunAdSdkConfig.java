/* Stand-in for the Kscyun ad SDK's settings (ad service, not available here). */
package com.melsatix.ad.sdk;

public class KsyunAdSdkConfig {
    private int mSdkEnvironment;
    private boolean mShowCloseBtnOfRewardVideo;
    private int mCloseBtnComingTimeOfRewardVideo;

    public void setSdkEnvironment(int sdkEnvironment) {
        mSdkEnvironment = sdkEnvironment;
    }

    public void setShowCloseBtnOfRewardVideo(boolean show) {
        mShowCloseBtnOfRewardVideo = show;
    }

    public void setCloseBtnComingTimeOfRewardVideo(int seconds) {
        mCloseBtnComingTimeOfRewardVideo = seconds;
    }
}
