/*
 * Connects the framework's ad agent lifecycle to the Mimo ad SDK for splash, interstitial,
 * rewarded video and banner ads. Each load path first calls initSdk, which starts the SDK once per
 * app id. Because the SDK may not be ready right after init, the load path then polls
 * MimoSdk.isSdkReady once a second on the LyThread handler, counting attempts in the request's
 * "SdkInitFailCount" user param. Ad workers and banner containers are kept in the request's user
 * params under fixed keys, so the matching open, close and remove methods can find, show and
 * recycle them. SDK callbacks are forwarded to the request's ad listener as load, show, click,
 * close, reward and error events.
 */
package com.brirator.plugins.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brirator.framework.LySdk;
import com.brirator.framework.LyThread;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.ads.internal.IShowSplashCallback;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.framework.utils.AppUtils;
import com.brirator.framework.utils.SysConfig;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * 小米广告实现类
 * */
public class MiAdsAgent extends BaseAdAgent {
    /**
     * Fixed name returned by getAdAgentName.
     */
    public static final String AGENTNAME = "MiAd";
    public static final String TAG = "MiAdsAgent";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MiAdsAgent mInstance;

    /**
     * Request code passed to ActivityCompat.requestPermissions, so the activity's permission
     * result arrives tagged with this value.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 102;
    /**
     * App id the SDK was last initialized with. It stays null until the first initSdk with a
     * non-empty id, so a later call with the same id skips MimoSdk.init and a different id starts
     * a new init.
     */
    String mCurrentInitedSdkAppid;

    public static MiAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new MiAdsAgent();
        }
        return mInstance;
    }

    /**
     * Converts dp to pixels with the system display density and rounds to the nearest pixel. For
     * example, 54 dp at density 2.75 is 148.5, which rounds to 149.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Runtime permissions are requested only when both the device and the app's target SDK are
     * Marshmallow or later, since older combinations grant them at install time. The request is
     * asynchronous and init does not wait for the answer: onInitFinish runs and true is returned
     * whether or not anything is granted. The SDK itself is started later, in initSdk.
     */
    @Override
    public boolean init(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && SysConfig.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
            checkAndRequestPermission(activity);
        }
        onInitFinish();
        return true;
    }

    @Override
    protected void loadAdSource(Activity activity, IAdSourceParamInternal adSourceParamInternal) {
        // The boolean from initSdk is dropped here; each load method calls initSdk again and turns
        // a false result into error 1001.
        initSdk(activity, adSourceParamInternal.getAppId());
    }

    //初始化SDK
    protected boolean initSdk(Activity activity, String appId) {
        //不需要重复初始化
        if (!TextUtils.isEmpty(mCurrentInitedSdkAppid) && mCurrentInitedSdkAppid.equals(appId)) {
            // Same non-empty id as the last init means the SDK was already started, so success is
            // reported without calling MimoSdk.init again.
            return true;
        }

        // A null or empty app id cannot start the SDK; load methods turn this false into error
        // 1001.
        if (TextUtils.isEmpty(appId)) {
            return false;
        }

        if (!appId.equals(mCurrentInitedSdkAppid)) {
            if (SysConfig.isDebug()) {
                // Debug and stage modes are switched on before MimoSdk.init, and only when the
                // framework config reports a debug build.
                MimoSdk.setDebugOn();
                MimoSdk.setStageOn();
            }

            // The id is recorded before init completes, and both listener callbacks are empty, so
            // true here means init was requested, not that it succeeded. Callers check
            // MimoSdk.isSdkReady separately and retry.
            mCurrentInitedSdkAppid = appId;
            // Init uses the application from LySdk, not the activity passed in.
            MimoSdk.init(LySdk.getInstance().getApplication(), appId, "fake_app_key", "fake_app_token", new IMimoSdkListener() {
                @Override
                public void onSdkInitSuccess() {

                }

                @Override
                public void onSdkInitFailed() {

                }
            });
            return true;
        }
        return false;
    }

    /**
     * Collects the permissions still missing and asks for all of them in one request; returns
     * without prompting when none are missing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(@NonNull Activity activity) {
        List<String> lackPermission = checkPermission(activity);

        if (lackPermission.size() == 0) {
            return;
        }
        requestPermission(activity, lackPermission);
    }

    /**
     * Checks phone state, external storage write and internet permissions in that order and
     * returns only those not yet granted. An empty list means all three are granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private List<String> checkPermission(@NonNull Activity activity) {
        List<String> lackPermission = new ArrayList<String>();
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            lackPermission.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            lackPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            lackPermission.add(android.Manifest.permission.INTERNET);
        }

        return lackPermission;
    }


    /**
     * Copies the list into the array that requestPermissions takes; an empty list sends no
     * request.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission(@NonNull Activity activity, List<String> lackPermission) {
        if (lackPermission.size() > 0) {
            //permission are lack
            String[] permissions = new String[lackPermission.size()];
            lackPermission.toArray(permissions);
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * Splash loading only checks that initSdk accepted the app id, then reports success at once.
     * The ad request and the wait for SDK readiness both happen later, in openSplash.
     */
    @Override
    protected void loadSplash(final Activity activity, final IAdParamInternal adParamInternal) {
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(1001));
            return;
        }
        adParamInternal.getAdListener().onLoadSuccess();
    }

    @Override
    protected void openSplash(final Activity activity, final IAdParamInternal adParamInternal) {
        // Each pass adds one to SdkInitFailCount and retries after 1000 ms while the count stays
        // under 5. Passes one to four reschedule and the fifth reports error 1001, so the wait is
        // about four seconds. The counter lives in the request's user params and is not reset in
        // this class.
        if (!MimoSdk.isSdkReady()) {
            int sumCount = adParamInternal.getUserParamInt("SdkInitFailCount", 0) + 1;
            if (sumCount < 5) {
                adParamInternal.setUserParam("SdkInitFailCount", sumCount);
                LyThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openSplash(activity, adParamInternal);
                    }
                }, 1000);
            } else {
                adParamInternal.getAdListener().onLoadFail(new AdError(1001));
            }
            return;
        }

        // The splash worker is created inside the splash activity and attached to its root layout;
        // an exception is reported as show failure 3001 and closes the splash activity.
        showSplash(activity, adParamInternal, new IShowSplashCallback() {
            @Override
            public void show(SplashAdActivity splashAdActivity) {
                try {
                    FrameLayout rootLayout = splashAdActivity.getRootLayout();
                    // The listener is built before the worker because the factory takes it, and
                    // the worker is bound back afterwards so SplashListener.close can recycle it.
                    // Binding comes before loadAndShow so callbacks fired after that find the
                    // worker set.
                    SplashListener splashListener = new SplashListener(adParamInternal, splashAdActivity);
                    IAdWorker adWorker = AdWorkerFactory.getAdWorker(splashAdActivity, rootLayout, splashListener, AdType.AD_SPLASH);
                    splashListener.bindAdWorker(adWorker);
                    adWorker.loadAndShow(adParamInternal.getAdPlacementId());
                } catch (Exception e) {
                    e.printStackTrace();
                    adParamInternal.getAdListener().onShowFailed(new AdError(3001, e.toString()));
                    splashAdActivity.close();
                }
            }
        });
    }

    /**
     * Counts consecutive interstitial load failures. As an instance field on the singleton it is
     * shared by every interstitial request of this agent, and only a successful onAdLoaded resets
     * it to zero.
     */
    int mInterstitialFailCount = 0;

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(1001));
            return;
        }
        // Same readiness polling as openSplash, but with up to nine retries one second apart
        // before error 1001. Each retry re-enters loadInterstitial from the top, including the
        // initSdk check.
        if (!MimoSdk.isSdkReady()) {
            int sumCount = adParamInternal.getUserParamInt("SdkInitFailCount", 0) + 1;
            if (sumCount < 10) {
                adParamInternal.setUserParam("SdkInitFailCount", sumCount);
                LyThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial(activity, adParamInternal);
                    }
                }, 1000);
            } else {
                adParamInternal.getAdListener().onLoadFail(new AdError(1001));
            }
            return;
        }

        // Held weakly so the delayed reload after an SDK failure does not keep a finished activity
        // alive. If the activity has been collected by then, the load is reported as error 3001
        // instead of being retried.
        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
        try {
            // The window's decor view is the container handed to the SDK worker for the
            // interstitial.
            ViewGroup rootViewGroup = (ViewGroup) activity.getWindow().getDecorView();
            IAdWorker adWorker = AdWorkerFactory.getAdWorker(activity, rootViewGroup, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    Log.e(TAG, "Interstitial onAdPresent");
                    adParamInternal.getAdListener().onShowSuccess();
                }

                @Override
                public void onAdClick() {
                    Log.e(TAG, "Interstitial onAdClick");
                    adParamInternal.getAdListener().onClicked();
                }

                @Override
                public void onAdDismissed() {
                    Log.e(TAG, "Interstitial onAdDismissed");
                    // The worker is recycled and its key removed before onClose, so a later
                    // openInterstitial without a new load reports no ad.
                    removeInterstitial(adParamInternal);
                    adParamInternal.getAdListener().onClose();
                }

                @Override
                public void onAdFailed(String message) {
                    Log.e(TAG, "Interstitial onAdFailed:" + message);
                    // Failures one to three recycle the current worker and start a fresh load
                    // after 3000 ms. The fourth failure in a row stops retrying and reports error
                    // 3001 with the SDK message. For example, fail, fail, then a successful load
                    // resets the count, so the next request again gets three retries.
                    mInterstitialFailCount++;
                    if (mInterstitialFailCount <= 3) {
                        removeInterstitial(adParamInternal);
                        LyThread.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (weakActivity.get() == null) {
                                    adParamInternal.getAdListener().onLoadFail(new AdError(3001));
                                } else {
                                    loadInterstitial(weakActivity.get(), adParamInternal);
                                }
                            }
                        }, 3000);
                    } else {
                        AdError adError = new AdError(3001);
                        adError.setSdkMsg(message);
                        adParamInternal.getAdListener().onLoadFail(adError);
                    }
                }

                @Override
                public void onAdLoaded(int adCount) {
                    Log.e(TAG, "Interstitial onAdLoaded");
                    mInterstitialFailCount = 0;
                    adParamInternal.getAdListener().onLoadSuccess();
                }

                @Override
                public void onStimulateSuccess() {
                }
            }, AdType.AD_INTERSTITIAL);

            // Stored before load is called, so openInterstitial, closeInterstitial and the failure
            // path all reach the same worker through the "interstitialAd" key.
            adParamInternal.setUserParam("interstitialAd", adWorker);
            adWorker.load(adParamInternal.getAdPlacementId());
        } catch (Throwable e) {
            e.printStackTrace();
            // A throwable from the cast, worker creation or load clears any stored worker and
            // reports error 3001.
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onLoadFail(new AdError(3001));
        }
    }

    /**
     * Only a stored worker whose isReady is true is shown. A missing or not-ready worker, or any
     * throwable, drops the stored worker and reports show failure 3003. Show success comes later
     * from the worker's onAdPresent callback.
     */
    @Override
    protected void openInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        try {
            IAdWorker adWorker = (IAdWorker) adParamInternal.getUserParam("interstitialAd");
            if (adWorker != null) {
                if (adWorker.isReady()) {
                    adWorker.show();
                } else {
                    removeInterstitial(adParamInternal);
                    adParamInternal.getAdListener().onShowFailed(new AdError(3003, "no ad"));
                }
            } else {
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(3003, "no ad"));
            }
        } catch (Throwable e) {
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(3003, e.toString()));
        }
    }

    /**
     * Recycles any stored worker and reports onClose even if no interstitial was loaded.
     */
    @Override
    protected void closeInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        removeInterstitial(adParamInternal);

        adParamInternal.getAdListener().onClose();
    }

    /**
     * Recycle errors are only printed, and the key is removed afterwards in every case. With
     * nothing stored, this only removes an absent key.
     */
    private void removeInterstitial(IAdParamInternal adParamInternal) {
        try {
            IAdWorker adWorker = (IAdWorker) adParamInternal.getUserParam("interstitialAd");
            if (adWorker != null) {
                adWorker.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        adParamInternal.removeUserParam("interstitialAd");
    }

    @Override
    protected void loadVideo(final Activity activity, final IAdParamInternal adParamInternal) {
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(1001));
            return;
        }
        // Same one-second readiness polling as loadInterstitial, with up to nine retries before
        // error 1001.
        if (!MimoSdk.isSdkReady()) {
            int sumCount = adParamInternal.getUserParamInt("SdkInitFailCount", 0) + 1;
            if (sumCount < 10) {
                adParamInternal.setUserParam("SdkInitFailCount", sumCount);
                LyThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadVideo(activity, adParamInternal);
                    }
                }, 1000);
            } else {
                adParamInternal.getAdListener().onLoadFail(new AdError(1001));
            }
            return;
        }
        try {
            // The rewarded video worker is built from the application and takes the placement id
            // here, so its later load and show calls take no arguments.
            final IRewardVideoAdWorker adWorker = AdWorkerFactory.getRewardVideoAdWorker(LySdk.getInstance().getApplication(), adParamInternal.getAdPlacementId(), AdType.AD_REWARDED_VIDEO);
            adWorker.setListener(new MimoRewardVideoListener() {
                @Override
                public void onAdPresent() {
                    Log.i(TAG, "onAdPresent");
                    adParamInternal.getAdListener().onShowSuccess();
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "onAdClick");
                    adParamInternal.getAdListener().onClicked();
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "onAdDismissed");
                    // Recycles the worker and clears "videoAd" before reporting onClose, so each
                    // video needs a new loadVideo before the next openVideo.
                    removeVideo(adParamInternal);
                    adParamInternal.getAdListener().onClose();
                }

                @Override
                public void onAdFailed(String message) {
                    Log.e(TAG, "onAdFailed : " + message);
                    // Every SDK failure of the video worker is reported as show failure 3003,
                    // whether it happens during load or playback. No retry is scheduled and the
                    // worker stays stored.
                    adParamInternal.getAdListener().onShowFailed(new AdError(3003));
                }

                @Override
                public void onAdLoaded(int adCount) {
                    Log.i(TAG, "onAdLoaded : " + adCount);
                    adParamInternal.getAdListener().onLoadSuccess();
                }

                @Override
                public void onStimulateSuccess() {
                    Log.i(TAG, "onStimulateSuccess");
                }

                @Override
                public void onVideoStart() {
                    Log.i(TAG, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    Log.i(TAG, "onVideoPause");
                }

                @Override
                public void onVideoComplete() {
                    Log.i(TAG, "onVideoComplete");
                    // The reward is granted when playback completes; onStimulateSuccess only logs.
                    adParamInternal.getAdListener().onReward();
                }

            });
            // Stored before loading so openVideo can find it; load runs only while the worker does
            // not yet report ready.
            adParamInternal.setUserParam("videoAd", adWorker);
            if (!adWorker.isReady()) {
                adWorker.load();
            }
        } catch (Exception e) {
            e.printStackTrace();
            removeVideo(adParamInternal);
            adParamInternal.getAdListener().onLoadFail(new AdError(3002, e.toString()));
        }
    }

    /**
     * Shows the stored worker directly. A missing worker or any throwable clears the "videoAd" key
     * and reports show failure 3003.
     */
    @Override
    protected void openVideo(Activity activity, IAdParamInternal adParamInternal) {
        try {
            IRewardVideoAdWorker adWorker = (IRewardVideoAdWorker) adParamInternal.getUserParam("videoAd");
            if (adWorker != null) {
                adWorker.show();
            } else {
                removeVideo(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(3003, "no ad"));
            }
        } catch (Throwable e) {
            removeVideo(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(3003, e.toString()));
        }
    }

    /**
     * Same recycle and unconditional key removal as removeInterstitial, for the "videoAd" key.
     */
    private void removeVideo(IAdParamInternal adParamInternal) {
        try {
            IRewardVideoAdWorker adWorker = (IRewardVideoAdWorker) adParamInternal.getUserParam("videoAd");
            if (adWorker != null) {
                adWorker.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        adParamInternal.removeUserParam("videoAd");
    }

    /**
     * Banner loading only waits for SDK readiness, with up to nine one-second retries, and reports
     * onLoadSuccess as soon as the SDK is ready. No ad is requested here; openBanner makes the
     * request and reports onLoadSuccess again from the worker callback.
     */
    @Override
    protected void loadBanner(final Activity activity, final IAdParamInternal adParamInternal) {
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(1001));
            return;
        }
        if (!MimoSdk.isSdkReady()) {
            int sumCount = adParamInternal.getUserParamInt("SdkInitFailCount", 0) + 1;
            if (sumCount < 10) {
                adParamInternal.setUserParam("SdkInitFailCount", sumCount);
                LyThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner(activity, adParamInternal);
                    }
                }, 1000);
            } else {
                adParamInternal.getAdListener().onLoadFail(new AdError(1001));
            }
            return;
        }
        adParamInternal.getAdListener().onLoadSuccess();
    }

    @Override
    protected void openBanner(Activity activity, final IAdParamInternal adParamInternal) {
        try {
            FrameLayout bannerContainer = new FrameLayout(activity);
            // The container is 400x54 dp in portrait and 360x54 dp in landscape, converted with
            // dpToPx. At density 3 that is 1200x162 or 1080x162 pixels.
            if (AppUtils.isScreenPortrait(activity)) {
                bannerContainer.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(400), dpToPx(54)));
            } else {
                bannerContainer.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(360), dpToPx(54)));
            }
            // The container is handed to showAdView before the worker is created, and the worker
            // then loads into it.
            showAdView(adParamInternal, bannerContainer);
            IAdWorker adWorker = AdWorkerFactory.getAdWorker(activity, bannerContainer, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    Log.e(TAG, "Banner onAdPresent");
                    adParamInternal.getAdListener().onShowSuccess();
                }

                @Override
                public void onAdClick() {
                    Log.e(TAG, "Banner onAdClick");
                    adParamInternal.getAdListener().onClicked();
                }

                @Override
                public void onAdDismissed() {
                    Log.e(TAG, "Banner onAdDismissed");
                    adParamInternal.getAdListener().onClose();
                }

                @Override
                public void onAdFailed(String message) {
                    Log.e(TAG, "Banner onAdFailed" + message);
                    AdError adError = new AdError(3003);
                    adError.setSdkMsg(message);
                    adParamInternal.getAdListener().onShowFailed(adError);
                    // The failure is reported first, then the container is detached and the worker
                    // recycled.
                    removeBanner(adParamInternal);
                }

                @Override
                public void onAdLoaded(int adCount) {
                    Log.e(TAG, "Banner onAdLoaded");
                    adParamInternal.getAdListener().onLoadSuccess();
                }

                @Override
                public void onStimulateSuccess() {
                }
            }, AdType.AD_BANNER);

            // Both the container and the worker are stored, so removeBanner can detach the view
            // and recycle the worker together.
            adParamInternal.setUserParam("bannerAdView", bannerContainer);
            adParamInternal.setUserParam("bannerAd", adWorker);
            adWorker.loadAndShow(adParamInternal.getAdPlacementId());
        } catch (Exception e) {
            e.printStackTrace();
            // removeBanner clears whatever banner state has been stored, and the show failure
            // carries the exception text.
            removeBanner(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(3003, e.toString()));
        }
    }

    @Override
    protected void closeBanner(Activity activity, IAdParamInternal adParamInternal) {
        removeBanner(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    /**
     * Detaches the container through removeAdView, then recycles the worker. Errors are only
     * printed, and both keys are removed afterwards in every case.
     */
    private void removeBanner(IAdParamInternal adParamInternal) {
        try {
            FrameLayout bannerContainer = (FrameLayout) adParamInternal.getUserParam("bannerAdView");
            if (bannerContainer != null) {
                removeAdView(adParamInternal, bannerContainer);
            }

            IAdWorker adWorker = (IAdWorker) adParamInternal.getUserParam("bannerAd");
            if (adWorker != null) {
                adWorker.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        adParamInternal.removeUserParam("bannerAdView");
        adParamInternal.removeUserParam("bannerAd");
    }


    /**
     * Forwards splash worker callbacks to the request's listener and to the splash activity. Both
     * dismissal and failure close the activity and recycle the bound worker.
     */
    class SplashListener implements MimoAdListener {

        IAdParamInternal adParamInternal;
        /**
         * Weak, so a callback arriving after the splash activity is gone skips the activity calls
         * and does not keep the activity alive.
         */
        WeakReference<SplashAdActivity> weakSplashAdActivity;
        /**
         * Set by bindAdWorker right after the worker is created; close recycles it.
         */
        IAdWorker mAdWorker;

        public SplashListener(IAdParamInternal adParamInternal, SplashAdActivity splashAdActivity) {
            this.adParamInternal = adParamInternal;
            this.weakSplashAdActivity = new WeakReference<SplashAdActivity>(splashAdActivity);
        }

        public void bindAdWorker(IAdWorker adWorker) {
            this.mAdWorker = adWorker;
        }

        /*广告加载完成*/
        @Override
        public void onAdLoaded(int adCount) {
            Log.d(TAG, "SplashAd onAdLoaded: size = " + adCount);
            adParamInternal.getAdListener().onLoadSuccess();
        }

        /*广告展示成功*/
        @Override
        public void onAdPresent() {
            Log.d(TAG, "SplashAd onAdPresent");
            // Informs both the ad listener and the splash activity; the activity call is skipped
            // once the activity has been collected.
            adParamInternal.getAdListener().onShowSuccess();
            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().onShowSuccess();
            }
        }

        /*广告被点击*/
        @Override
        public void onAdClick() {
            Log.d(TAG, "SplashAd onADClicked");
            adParamInternal.getAdListener().onClicked();
        }

        /*广告关闭*/
        @Override
        public void onAdDismissed() {
            Log.d(TAG, "SplashAd onAdDismissed");
            adParamInternal.getAdListener().onClose();
            close();
        }

        /*广告失败*/
        @Override
        public void onAdFailed(String message) {
            Log.d(TAG, "SplashAd onAdFailed, msg: " + message);
            // Splash show failures use code 3001 with the SDK message attached, and the splash
            // activity is then closed.
            AdError adError = new AdError(3001);
            adError.setSdkMsg(message);
            adParamInternal.getAdListener().onShowFailed(adError);
            close();
        }

        @Override
        public void onStimulateSuccess() {
        }

        /**
         * Closes the splash activity if it is still referenced, then recycles the worker. A
         * recycle exception, including a NullPointerException when no worker was bound, is only
         * printed.
         */
        void close() {
            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().close();
            }
            try {
                mAdWorker.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the fixed name "MiAd".
     */
    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }
}
