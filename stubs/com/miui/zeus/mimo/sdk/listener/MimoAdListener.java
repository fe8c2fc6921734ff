/* Stand-in for the Mimo ad SDK's ad listener (ad service, not available here). */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdLoaded(int adCount);

    void onStimulateSuccess();
}
