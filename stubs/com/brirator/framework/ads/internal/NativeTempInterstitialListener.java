/*
 * Stand-in for the framework host's native interstitial listener (com.brirator.framework, not in
 * this repository).
 */
package com.brirator.framework.ads.internal;

import com.brirator.framework.ads.AdError;

public interface NativeTempInterstitialListener {
    void onShowFailed(AdError adError);

    void onShowSuccess();

    void onClicked();

    void onClose();
}
