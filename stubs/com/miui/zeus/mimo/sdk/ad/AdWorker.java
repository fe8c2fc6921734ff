/*
 * Stand-in for the Mimo ad SDK's ad worker (ad service, not available here). A non-empty
 * placement id loads a plain ad: one solid box with the word "Ad", coloured by ad type; a click
 * on it reports a click. Splash and interstitial ads are dismissed after their display time.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

class AdWorker implements IAdWorker {
    static final long DISPLAY_TIME_MS = 5000;

    private final Context mContext;
    private final ViewGroup mContainer;
    private final MimoAdListener mListener;
    private final AdType mAdType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;
    private View mAdView;

    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            removeAdView();
            mListener.onAdDismissed();
        }
    };

    AdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) {
        mContext = context;
        mContainer = container;
        mListener = listener;
        mAdType = adType;
    }

    @Override
    public void load(String placementId) {
        load(placementId, false);
    }

    @Override
    public void loadAndShow(String placementId) {
        load(placementId, true);
    }

    private void load(final String placementId, final boolean thenShow) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    mListener.onAdFailed("no ad for an empty placement id");
                    return;
                }
                mReady = true;
                mListener.onAdLoaded(1);
                if (thenShow) {
                    show();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void show() {
        if (!mReady) {
            mListener.onAdFailed("no ad loaded");
            return;
        }
        mReady = false;
        mContainer.addView(updateAdView(null, 0), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListener.onAdPresent();
        if (mAdType == AdType.AD_SPLASH || mAdType == AdType.AD_INTERSTITIAL) {
            mHandler.postDelayed(mDismiss, DISPLAY_TIME_MS);
        }
    }

    @Override
    public void recycle() {
        mHandler.removeCallbacks(mDismiss);
        mReady = false;
        removeAdView();
    }

    @Override
    public View updateAdView(View convertView, int index) {
        if (mAdView == null) {
            TextView adView = new TextView(mContext);
            adView.setText("Ad");
            adView.setTextColor(Color.WHITE);
            adView.setGravity(Gravity.CENTER);
            adView.setBackgroundColor(colorOf(mAdType));
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAdClick();
                }
            });
            mAdView = adView;
        }
        return mAdView;
    }

    private void removeAdView() {
        if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
    }

    private static int colorOf(AdType adType) {
        switch (adType) {
            case AD_SPLASH: return Color.rgb(21, 67, 140);
            case AD_INTERSTITIAL: return Color.rgb(27, 110, 52);
            case AD_BANNER: return Color.rgb(160, 70, 0);
            default: return Color.rgb(100, 40, 130);
        }
    }
}
