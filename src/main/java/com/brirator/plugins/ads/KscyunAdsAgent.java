/*
 * Connects a third-party reward-video ad SDK to the framework's BaseAdAgent. initSdk starts the
 * SDK for one app id and tracks progress in mSdkInitStat, and placements requested before init
 * succeeds wait in mNeedLoadAdSlotId until the success callback loads them. A Handler polls
 * checkVideo to report ready ads, re-polls after each ad-info fetch and retries failed loads after
 * three seconds. Each request param stays in mVideoAdParamInternalParams from loadVideo until its
 * ad closes or fails to show, and the "isOpen" flag set in openVideo decides which params receive
 * reward, click and close callbacks.
 */
package com.brirator.plugins.ads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.melsatix.ad.sdk.IKsyunAdInitResultListener;
import com.melsatix.ad.sdk.IKsyunAdListener;
import com.melsatix.ad.sdk.IKsyunAdLoadListener;
import com.melsatix.ad.sdk.IKsyunRewardVideoAdListener;
import com.melsatix.ad.sdk.KsyunAdSdk;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.utils.SysConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class KscyunAdsAgent extends BaseAdAgent {
    public static final String AGENTNAME = "kscyun";
    public static final String TAG = "KscyunAdsAgent";
    private static final int REQUEST_PERMISSIONS_CODE = 101;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static KscyunAdsAgent mInstance;
    /**
     * Recorded as soon as an init starts, before its result is known, so it must be read together
     * with mSdkInitStat.
     */
    String mCurrentInitedSdkAppid;
    /**
     * Messages: 1 polls and reschedules itself every second, 2 polls once, 3 reloads the slot id
     * held in obj if the SDK still has no ad for it.
     */
    Handler mHandler;
    /**
     * The SDK callbacks, checkVideo and removeVideo lock on this list while reading or removing
     * entries.
     */
    List<IAdParamInternal> mVideoAdParamInternalParams = new ArrayList<>();
    /**
     * A set, so a slot requested several times during init is loaded only once when init succeeds.
     */
    HashSet<String> mNeedLoadAdSlotId = new HashSet<>();
    /**
     * 0 means no init yet, 1 init running, 2 init succeeded and 3 init failed.
     */
    int mSdkInitStat = 0;

    public static KscyunAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new KscyunAdsAgent();
        }
        return mInstance;
    }

    @Override
    protected void loadAdSource(Activity activity, IAdSourceParamInternal adSourceParamInternal) {
        this.initSdk(activity, adSourceParamInternal.getAppId());
    }

    @Override
    public boolean init(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SysConfig.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
            checkAndRequestPermission(activity);
        }
        onInitFinish();
        return true;
    }

    protected boolean initSdk(Activity activity, String appid) {
        // Fast path for the same non-empty app id while init is running or done; for example appid
        // "a" with state 1 or 2 returns true, while state 3 falls through to the retry branch
        // below.
        if (!TextUtils.isEmpty(this.mCurrentInitedSdkAppid) && mCurrentInitedSdkAppid.equals(appid) && mSdkInitStat != 0 && mSdkInitStat != 3) {
            return true;
        }
        // Runs for a non-empty appid that differs from the last one, or for the same appid after a
        // failure (state 3), which retries the init; an empty appid falls through to false.
        if (!TextUtils.isEmpty(appid) && (!appid.equals(this.mCurrentInitedSdkAppid) || mSdkInitStat == 3)) {
            if (this.mHandler == null) {
                // Created with no Looper argument, so it runs on the thread that makes the first
                // accepted initSdk call.
                this.mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            default:
                                break;
                            case 1:
                                KscyunAdsAgent.this.checkVideo();
                                KscyunAdsAgent.this.mHandler.sendEmptyMessageDelayed(1, 1000L);
                                break;
                            case 2:
                                KscyunAdsAgent.this.checkVideo();
                                break;
                            case 3:
                                String adSlotId = (String) msg.obj;
                                if (!KsyunAdSdk.getInstance().hasAd(adSlotId)) {
                                    KscyunAdsAgent.this.loadKscVideo(adSlotId);
                                }
                                break;
                        }
                    }
                };
                // The first poll comes three seconds after the handler is created, then case 1
                // repeats it every second.
                this.mHandler.sendEmptyMessageDelayed(1, 3000L);
            } else {
                // On a switch to a new appid, or a retry after a failed init, queued polls and
                // retries are dropped. This also clears the repeating message 1, and nothing here
                // sends it again.
                this.mHandler.removeCallbacksAndMessages(null);
            }
            KsyunAdSdkConfig config = new KsyunAdSdkConfig();
            // The environment value is chosen only by the debug flag.
            config.setSdkEnvironment(SysConfig.isDebug() ? 3 : 2);
            config.setShowCloseBtnOfRewardVideo(false);//hide the close button of reward videos
            config.setCloseBtnComingTimeOfRewardVideo(5);
            // Set before calling the SDK so that calls arriving while init runs see state 1 and
            // are queued rather than starting another init.
            mSdkInitStat = 1;
            KsyunAdSdk.getInstance().init(activity, appid, SysConfig.getChannelId(), config, new IKsyunAdInitResultListener() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    Log.d(TAG, "initialization success");
                    KscyunAdsAgent.this.mSdkInitStat = 2;
                    //get the list of ad location IDs in the list
                    String adsIdList = map.get("KeyAdSlots");
                    Log.d(TAG, "id list " + adsIdList);
                    //set listener
                    setListener();
                    //load ad
                    for (String adSlotId : KscyunAdsAgent.this.mNeedLoadAdSlotId) {
                        KscyunAdsAgent.this.loadKscVideo(adSlotId);
                    }
                    // Cleared after the loop so each queued slot gets exactly one loadAd call per
                    // successful init.
                    KscyunAdsAgent.this.mNeedLoadAdSlotId.clear();
                }

                @Override
                public void onFailure(int code, String msg) {
                    Log.d(TAG, "initialization failed，errCode：" + code + "，errMsg：" + msg);
                    // State 3 makes the next initSdk call with this same app id start init again.
                    KscyunAdsAgent.this.mSdkInitStat = 3;
                }
            });
            this.mCurrentInitedSdkAppid = appid;
            // True means init was accepted or is under way, not that it succeeded.
            return true;
        }
        // Reached only when appid is null or empty, since every non-empty appid is handled by one
        // of the two branches above.
        return false;
    }

    //sets the listener's ad callback
    private void setListener() {
        //set the listener's reward video ad callback
        KsyunAdSdk.getInstance().setRewardVideoAdListener(new IKsyunRewardVideoAdListener() {
            @Override
            public void onAdAwardSuccess(String adSlotId) {
                //reward the video playing user.
                Log.d(TAG, "onAdAwardSuccess: " + adSlotId);
                // Every opened param whose placement matches the slot is rewarded, so two open
                // params for one slot both get onReward.
                synchronized (mVideoAdParamInternalParams) {
                    for (IAdParamInternal adParamInternal : mVideoAdParamInternalParams) {
                        if (adParamInternal.hasParam("isOpen") && adParamInternal.getAdPlacementId().equals(adSlotId)) {
                            adParamInternal.getAdListener().onReward();
                        }
                    }
                }
            }

            @Override
            public void onAdAwardFailed(String adSlotId, int errCode, String errMsg) {
                //reward failure for video playing users
                Log.d(TAG, "onAdAwardFailed, adSlotId:" + adSlotId + ", errCode:" + errCode + ", errMsg:" + errMsg);
            }
        });

        KsyunAdSdk.getInstance().setAdListener(new IKsyunAdListener() {
            @Override
            public void onShowSuccess(String adSlotId) {
                //advertising display succeeds
                Log.d(TAG, "onShowSuccess: " + adSlotId);
            }

            @Override
            public void onShowFailed(String adSlotId, int code, String errMsg) {
                //failed to display ad
                Log.d(TAG, "onShowFailed, adSlotId:" + adSlotId + ", errCode:" + code + ", errMsg:" + errMsg);
            }

            @Override
            public void onADComplete(String adSlotId) {
                //play complete
                Log.d(TAG, "onADComplete: " + adSlotId);
            }

            @Override
            public void onADClick(String adSlotId) {
                //advertising clicks
                Log.d(TAG, "onADClick: " + adSlotId);
                // Only params already marked "isOpen" by openVideo are told about the click.
                synchronized (mVideoAdParamInternalParams) {
                    for (IAdParamInternal adParamInternal : mVideoAdParamInternalParams) {
                        if (adParamInternal.hasParam("isOpen") && adParamInternal.getAdPlacementId().equals(adSlotId)) {
                            adParamInternal.getAdListener().onClicked();
                        }
                    }
                }
            }

            @Override
            public void onADClose(String adSlotId) {
                //ad closes
                synchronized (mVideoAdParamInternalParams) {
                    //iterate over a copy, entries are removed inside the loop
                    for (IAdParamInternal adParamInternal : new ArrayList<>(mVideoAdParamInternalParams)) {
                        if (adParamInternal.hasParam("isOpen") && adParamInternal.getAdPlacementId().equals(adSlotId)) {
                            adParamInternal.getAdListener().onClose();
                            removeVideo(adParamInternal);
                        }
                    }
                }
                //load the ad after the ad is closed
                KscyunAdsAgent.this.loadKscVideo(adSlotId);
            }
        });
    }

    private void checkAndRequestPermission(Activity activity) {
        // Runs only the read-phone-state check and request; a granted permission yields an empty
        // list and no prompt.
        List<String> lackedPermission = checkPermission(activity);
        requestPermission(activity, lackedPermission);
    }

    private List<String> checkPermission(Activity activity) {
        List<String> lackedPermission = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SysConfig.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        return lackedPermission;
    }

    private void requestPermission(Activity activity, List<String> lackedPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SysConfig.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
            // An empty list means nothing is missing, so no system dialog is shown.
            if (lackedPermission.size() > 0) {
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                ActivityCompat.requestPermissions(activity, requestPermissions, REQUEST_PERMISSIONS_CODE);
            }
        }
    }

    /**
     * The SDK is set up with the app id, as in loadAdSource; the placement id names the slot.
     */
    @Override
    protected void loadVideo(Activity activity, IAdParamInternal adParamInternal) {
        // initSdk returns false only for an empty app id, which is reported as load error 1001.
        if (!this.initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(1001));
            return;
        }
        // Added before the load outcome is known so that checkVideo can later report success to
        // this param.
        this.mVideoAdParamInternalParams.add(adParamInternal);
        // While init is running (state 1) the slot is queued for the success callback; initSdk has
        // already moved a failed state 3 back to 1 by this point.
        if (this.mSdkInitStat != 2) {
            this.mNeedLoadAdSlotId.add(adParamInternal.getAdPlacementId());
        } else {
            if (KsyunAdSdk.getInstance().hasAd(adParamInternal.getAdPlacementId())) {
                // A cached ad is reported at once; the param stays unopened in the list, so later
                // polls can report it again.
                adParamInternal.getAdListener().onLoadSuccess();
            } else {
                this.loadKscVideo(adParamInternal.getAdPlacementId());
            }
        }
    }

    //load ad
    private void loadKscVideo(String adSlotId) {
        // Empty slot ids are dropped with a log line, so no handler retry is scheduled for them.
        if (TextUtils.isEmpty(adSlotId)) {
            Log.d(TAG, "adSlotId is empty");
            return;
        }
        KsyunAdSdk.getInstance().loadAd(adSlotId, new IKsyunAdLoadListener() {
            @Override
            public void onAdInfoSuccess() {
                Log.d(TAG, "onAdInfoSuccess");
                // Callers reach loadKscVideo only after initSdk has created mHandler, and message
                // 2 runs checkVideo once without rescheduling.
                KscyunAdsAgent.this.mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onAdInfoFailed(int errCode, String errMsg) {
                Log.d(TAG, "onAdInfoFailed, errCode:" + errCode + ", errMsg:" + errMsg);
                Message message = Message.obtain();
                message.what = 3;
                message.obj = adSlotId;
                // Retries three seconds later; case 3 skips the reload if an ad became available
                // in the meantime.
                KscyunAdsAgent.this.mHandler.sendMessageDelayed(message, 3000L);
            }

            @Override
            public void onAdLoaded(String adSlotId) {
                Log.d(TAG, "onAdLoaded: " + adSlotId);
            }
        });
    }

    //check to see if the video is available
    private void checkVideo() {
        // Each poll reports onLoadSuccess to every unopened param whose ad is available, so a
        // param can hear it several times until it is opened.
        synchronized (mVideoAdParamInternalParams) {
            for (IAdParamInternal adParamInternal : mVideoAdParamInternalParams) {
                if (!adParamInternal.hasParam("isOpen")) {
                    String adPlacementId = adParamInternal.getAdPlacementId();
                    if (KsyunAdSdk.getInstance().hasAd(adPlacementId)) {
                        adParamInternal.getAdListener().onLoadSuccess();
                    }
                }
            }
        }
    }

    @Override
    protected void openVideo(Activity activity, IAdParamInternal param) {
        if (KsyunAdSdk.getInstance().hasAd(param.getAdPlacementId())) {
            // The flag routes later SDK callbacks to this param and stops checkVideo from
            // reporting it again.
            param.setUserParam("isOpen", true);
            // Success is reported before showAd is called; later display failures only reach the
            // log via onShowFailed.
            param.getAdListener().onShowSuccess();
            //call play
            KsyunAdSdk.getInstance().showAd(activity, param.getAdPlacementId());
        } else {
            // With no ad ready, the param is dropped, told the show failed with error 3002, then
            // re-added by loadVideo, which starts a new load.
            this.removeVideo(param);
            //start ad load when it is not preloaded.
            param.getAdListener().onShowFailed(new AdError(3002));
            this.loadVideo(activity, param);
        }
    }

    protected void removeVideo(IAdParamInternal paramInner) {
        // Locks the list so removal does not overlap an iteration in the callbacks or checkVideo.
        synchronized (this.mVideoAdParamInternalParams) {
            this.mVideoAdParamInternalParams.remove(paramInner);
        }
    }

    @Override
    public String getAdAgentName() {
        // The same constant the framework can use to look up this agent by name.
        return AGENTNAME;
    }


}
