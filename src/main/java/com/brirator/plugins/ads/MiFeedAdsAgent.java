/*
 * Loads and shows native-feed interstitial ads through the Mimo SDK for the framework's
 * BaseAdAgent. loadInterstitial sets up the SDK through the shared MiAdsAgent and polls until the
 * SDK is ready. It then creates an ad worker and stores it in the ad param's user params under
 * "interstitialAd". openInterstitial takes that worker, shows a MiFeedInterstitial dialog (stored
 * under "interstitialAdDialog") and puts the worker's view inside it. Those two user-param keys
 * are the only state passed between load, open and close, and removeInterstitial releases and
 * clears both.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.Log;

import com.brirator.framework.LyThread;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.ads.internal.NativeTempInterstitialListener;
import com.brirator.plugins.ads.mi.MiFeedInterstitial;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class MiFeedAdsAgent extends BaseAdAgent {
    private static MiFeedAdsAgent mInstance = null;

    public final static String AGENTNAME = "MiFeedAd";

    public static final String TAG = "MiAdsAgent";

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static MiFeedAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new MiFeedAdsAgent();
        }

        return mInstance;
    }

    @Override
    public boolean init(Activity activity) {
        // Setup is handed to the shared MiAdsAgent, and init reports success through onInitFinish
        // and returns true without looking at any result of that call.
        MiAdsAgent.getInstance().init(activity);
        onInitFinish();
        return true;
    }

    @Override
    protected void loadAdSource(Activity activity, IAdSourceParamInternal adSourceParamInternal) {
        // Only sets up the SDK with the ad source's app id; no ad is requested here and the
        // boolean result of initSdk is dropped.
        initSdk(activity, adSourceParamInternal.getAppId());
    }

    protected boolean initSdk(Activity activity, String appId) {
        return MiAdsAgent.getInstance().initSdk(activity, appId);
    }

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // A false result fails the load at once with code 1001, with no retry, unlike the
        // not-ready case below.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(1001));
            return;
        }

        if (!MimoSdk.isSdkReady()) {
            // Retry every second until the SDK is ready, giving up after 10 attempts
            Integer sdkInitFailCount = (Integer) adParamInternal.getUserParam("SdkInitFailCount");
            // The counter lives in the param's user params, so it carries across retries of the
            // same param. Calls 1 to 9 that find the SDK not ready each schedule another try one
            // second later. The tenth such call fails the load with 1001, about nine seconds after
            // the first.
            if (sdkInitFailCount == null) {
                sdkInitFailCount = 0;
            }
            sdkInitFailCount = sdkInitFailCount + 1;
            if (sdkInitFailCount < 10) {
                adParamInternal.setUserParam("SdkInitFailCount", sdkInitFailCount);
                // The retry is posted to the LyThread handler and re-enters loadInterstitial from
                // the top, so initSdk runs again on every attempt.
                LyThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adParamInternal.setUserParam("SdkInitFail", true);
                        loadInterstitial(activity, adParamInternal);
                    }
                }, 1000);
                return;
            } else {
                adParamInternal.getAdListener().onLoadFail(new AdError(1001));
                return;
            }
        }

        try {
            // Listener callbacks but onAdPresent go straight to the framework listener. Load failure
            // from the SDK is 3000 with its message; a throw while building or loading is 3001.
            IAdWorker adWorker = AdWorkerFactory.getAdWorker(activity, null, new MimoAdListener() {
                @Override
                public void onAdDismissed() {
                    Log.e(TAG, "FeedInterstitial onAdDismissed");
                    // Releases the worker and any dialog before telling the framework the ad
                    // closed.
                    removeInterstitial(adParamInternal);
                    adParamInternal.getAdListener().onClose();
                }

                @Override
                public void onAdFailed(String message) {
                    Log.e(TAG, "FeedInterstitial onAdFailed:" + message);
                    AdError adError = new AdError(3000);
                    adError.setSdkMsg(message);
                    adParamInternal.getAdListener().onLoadFail(adError);
                }

                @Override
                public void onAdLoaded(int adCount) {
                    Log.e(TAG, "Interstitial onAdLoaded");
                    // Only the load result is reported here; the ad view itself is built later, in
                    // openInterstitial.
                    adParamInternal.getAdListener().onLoadSuccess();
                }

                @Override
                public void onStimulateSuccess() {

                }

                @Override
                public void onAdPresent() {
                    // Show success is reported once, by the dialog's show() in openInterstitial.
                    Log.e(TAG, "FeedInterstitial onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.e(TAG, "FeedInterstitial onAdClick");
                    adParamInternal.getAdListener().onClicked();
                }
            }, AdType.AD_STANDARD_NEWSFEED);
            // Stored before load() so openInterstitial can find the worker later, and so
            // removeInterstitial in the catch below can recycle it if load throws.
            adParamInternal.setUserParam("interstitialAd", adWorker);
            adWorker.load(adParamInternal.getAdPlacementId());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onLoadFail(new AdError(3001));
        }
    }

    @Override
    protected void openInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        try {
            // Null means no worker was stored for this param, or removeInterstitial has already
            // cleared it; either way the show fails with 3003.
            IAdWorker adWorker = (IAdWorker) adParamInternal.getUserParam("interstitialAd");
            if (adWorker != null) {
                final MiFeedInterstitial interstitial = new MiFeedInterstitial(activity, new NativeTempInterstitialListener() {
                    @Override
                    public void onShowFailed(AdError adError) {
                        adParamInternal.getAdListener().onShowFailed(adError);
                    }

                    @Override
                    public void onShowSuccess() {
                        adParamInternal.getAdListener().onShowSuccess();
                    }

                    @Override
                    public void onClicked() {
                        adParamInternal.getAdListener().onClicked();
                    }

                    @Override
                    public void onClose() {
                        // Runs whenever the dialog is dismissed, including through destroy()
                        // called from removeInterstitial.
                        adParamInternal.getAdListener().onClose();
                        removeInterstitial(adParamInternal);
                    }
                });
                // Stored so removeInterstitial can find and destroy the dialog.
                adParamInternal.setUserParam("interstitialAdDialog", interstitial);

                // show() reports onShowSuccess through the listener; the ad view is attached to
                // the dialog's container only after the dialog is showing.
                interstitial.show();
                interstitial.getRootContainer().addView(adWorker.updateAdView(null, 0));
            } else {
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(3003, "no ad"));
            }
        } catch (Throwable throwable) {
            // Any throw from building, showing or filling the dialog clears both keys and reports
            // 3003 with the throwable's text.
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(3003, throwable.toString()));
        }
    }

    @Override
    protected void closeInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        removeInterstitial(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    /**
     * Releases in two separate try blocks, so a throw from recycling the worker still lets the
     * dialog be dismissed. The keys are removed afterwards in every case, so a later call finds
     * nothing stored and releases nothing.
     */
    private void removeInterstitial(IAdParamInternal adParamInternal) {
        try {
            IAdWorker adWorker = (IAdWorker) adParamInternal.getUserParam("interstitialAd");
            if (adWorker != null) {
                adWorker.recycle();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            MiFeedInterstitial dialog = (MiFeedInterstitial) adParamInternal.getUserParam("interstitialAdDialog");
            if (dialog != null) {
                dialog.destroy();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        adParamInternal.removeUserParam("interstitialAd");
        adParamInternal.removeUserParam("interstitialAdDialog");
    }

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }
}
