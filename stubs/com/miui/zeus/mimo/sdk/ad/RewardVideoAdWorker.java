/*
 * Stand-in for the Mimo ad SDK's reward video worker (ad service, not available here). A
 * non-empty placement id loads a video; showing it plays start, complete, then dismissed.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

class RewardVideoAdWorker implements IRewardVideoAdWorker {
    static final long VIDEO_TIME_MS = 15000;

    private final String mPlacementId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MimoRewardVideoListener mListener;
    private boolean mReady;

    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            mListener.onVideoComplete();
            mListener.onAdDismissed();
        }
    };

    RewardVideoAdWorker(String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public void setListener(MimoRewardVideoListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    mListener.onAdFailed("no ad for an empty placement id");
                    return;
                }
                mReady = true;
                mListener.onAdLoaded(1);
            }
        });
    }

    @Override
    public void show() {
        if (!mReady) {
            mListener.onAdFailed("no ad loaded");
            return;
        }
        mReady = false;
        mListener.onAdPresent();
        mListener.onVideoStart();
        mHandler.postDelayed(mFinish, VIDEO_TIME_MS);
    }

    @Override
    public void recycle() {
        mHandler.removeCallbacks(mFinish);
        mReady = false;
    }
}
