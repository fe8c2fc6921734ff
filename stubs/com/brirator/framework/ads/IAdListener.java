/*
 * Stand-in for the framework host's ad listener (com.brirator.framework, not in this repository):
 * what the game hears of one ad.
 */
package com.brirator.framework.ads;

public interface IAdListener {
    void onLoadSuccess();

    void onLoadFail(AdError adError);

    void onShowSuccess();

    void onShowFailed(AdError adError);

    void onClicked();

    void onClose();

    void onReward();
}
