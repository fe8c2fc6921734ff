/*
 * Stand-in for the Kscyun ad SDK (ad service, not available here). Init succeeds on the main
 * looper; a load fills its slot once the SDK is inited; showing plays the ad as one solid box
 * with the word "Ad" (a click on it reports a click), then complete, award and close, and empties
 * the slot. Only a test's own call to setNoFill makes loads find no ad, and to setInitFail makes
 * init fail.
 */
package com.melsatix.ad.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class KsyunAdSdk {
    public static final int ERROR_NOT_INITED = 1001;
    public static final int ERROR_NO_AD = 2001;
    public static final int ERROR_INIT_FAILED = 3001;
    static final long PLAY_TIME_MS = 15000;

    private static KsyunAdSdk sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mFilledSlots = new HashSet<>();
    private boolean mInited;
    private boolean mNoFill;
    private boolean mInitFail;
    private IKsyunAdListener mAdListener;
    private IKsyunRewardVideoAdListener mRewardVideoAdListener;

    public static KsyunAdSdk getInstance() {
        if (sInstance == null) {
            sInstance = new KsyunAdSdk();
        }
        return sInstance;
    }

    /** For tests: loads find no ad while noFill is true. */
    public void setNoFill(boolean noFill) {
        mNoFill = noFill;
    }

    /** For tests: init fails while initFail is true. */
    public void setInitFail(boolean initFail) {
        mInitFail = initFail;
    }

    public void init(Activity activity, String appId, String channelId, KsyunAdSdkConfig config,
                     final IKsyunAdInitResultListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInitFail) {
                    listener.onFailure(ERROR_INIT_FAILED, "init failed");
                    return;
                }
                mInited = true;
                Map<String, String> result = new HashMap<>();
                result.put("KeyAdSlots", TextUtils.join(",", mFilledSlots));
                listener.onSuccess(result);
            }
        });
    }

    public boolean hasAd(String adSlotId) {
        return mFilledSlots.contains(adSlotId);
    }

    public void loadAd(final String adSlotId, final IKsyunAdLoadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mInited) {
                    listener.onAdInfoFailed(ERROR_NOT_INITED, "sdk not inited");
                } else if (mNoFill) {
                    listener.onAdInfoFailed(ERROR_NO_AD, "no ad");
                } else {
                    mFilledSlots.add(adSlotId);
                    listener.onAdInfoSuccess();
                    listener.onAdLoaded(adSlotId);
                }
            }
        });
    }

    public void showAd(Activity activity, final String adSlotId) {
        if (!mFilledSlots.remove(adSlotId)) {
            mAdListener.onShowFailed(adSlotId, ERROR_NO_AD, "no ad");
            return;
        }
        final TextView adView = new TextView(activity);
        adView.setText("Ad");
        adView.setTextColor(Color.WHITE);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.rgb(0, 90, 120));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdListener.onADClick(adSlotId);
            }
        });
        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdListener.onShowSuccess(adSlotId);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdListener.onADComplete(adSlotId);
                mRewardVideoAdListener.onAdAwardSuccess(adSlotId);
                content.removeView(adView);
                mAdListener.onADClose(adSlotId);
            }
        }, PLAY_TIME_MS);
    }

    public void setRewardVideoAdListener(IKsyunRewardVideoAdListener listener) {
        mRewardVideoAdListener = listener;
    }

    public void setAdListener(IKsyunAdListener listener) {
        mAdListener = listener;
    }
}
