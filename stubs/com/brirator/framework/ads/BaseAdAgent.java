/*
 * Stand-in for the framework host's ad plug-in base (com.brirator.framework, not in this
 * repository). The host reaches the plug-in's hooks through requestAdSource, load, open and close.
 */
package com.brirator.framework.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brirator.framework.LySdk;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.ads.internal.IShowSplashCallback;
import com.brirator.framework.ads.internal.SplashAdActivity;

public abstract class BaseAdAgent {
    public static final String SPLASH = "splash";
    public static final String INTERSTITIAL = "interstitial";
    public static final String VIDEO = "video";
    public static final String BANNER = "banner";

    private boolean mInited;

    public abstract boolean init(Activity activity);

    public boolean isInited() {
        return mInited;
    }

    protected void onInitFinish() {
        mInited = true;
    }

    public abstract String getAdAgentName();

    /** Host call: an ad source of this agent is configured. */
    public void requestAdSource(Activity activity, IAdSourceParamInternal adSourceParam) {
        loadAdSource(activity, adSourceParam);
    }

    /** Host call: loads an ad of kind SPLASH, INTERSTITIAL, VIDEO or BANNER. */
    public void load(String kind, Activity activity, IAdParamInternal adParam) {
        switch (kind) {
            case SPLASH: loadSplash(activity, adParam); break;
            case INTERSTITIAL: loadInterstitial(activity, adParam); break;
            case VIDEO: loadVideo(activity, adParam); break;
            case BANNER: loadBanner(activity, adParam); break;
            default: throw new IllegalArgumentException(kind);
        }
    }

    /** Host call: shows a loaded ad of that kind. */
    public void open(String kind, Activity activity, IAdParamInternal adParam) {
        switch (kind) {
            case SPLASH: openSplash(activity, adParam); break;
            case INTERSTITIAL: openInterstitial(activity, adParam); break;
            case VIDEO: openVideo(activity, adParam); break;
            case BANNER: openBanner(activity, adParam); break;
            default: throw new IllegalArgumentException(kind);
        }
    }

    /** Host call: closes a shown interstitial or banner. */
    public void close(String kind, Activity activity, IAdParamInternal adParam) {
        switch (kind) {
            case INTERSTITIAL: closeInterstitial(activity, adParam); break;
            case BANNER: closeBanner(activity, adParam); break;
            default: throw new IllegalArgumentException(kind);
        }
    }

    protected void loadAdSource(Activity activity, IAdSourceParamInternal adSourceParamInternal) {
    }

    protected void loadSplash(Activity activity, IAdParamInternal adParamInternal) {
    }

    protected void openSplash(Activity activity, IAdParamInternal adParamInternal) {
    }

    protected void loadInterstitial(Activity activity, IAdParamInternal adParamInternal) {
    }

    protected void openInterstitial(Activity activity, IAdParamInternal adParamInternal) {
    }

    protected void closeInterstitial(Activity activity, IAdParamInternal adParamInternal) {
    }

    protected void loadVideo(Activity activity, IAdParamInternal adParamInternal) {
    }

    protected void openVideo(Activity activity, IAdParamInternal adParamInternal) {
    }

    protected void loadBanner(Activity activity, IAdParamInternal adParamInternal) {
    }

    protected void openBanner(Activity activity, IAdParamInternal adParamInternal) {
    }

    protected void closeBanner(Activity activity, IAdParamInternal adParamInternal) {
    }

    /** Starts the framework's SplashAdActivity; callback gets it once it is created. */
    protected void showSplash(Activity activity, IAdParamInternal adParamInternal, IShowSplashCallback callback) {
        SplashAdActivity.setPendingCallback(callback);
        activity.startActivity(new Intent(activity, SplashAdActivity.class));
    }

    /** Puts view on the current activity's screen. */
    protected void showAdView(IAdParamInternal adParamInternal, View view) {
        ViewGroup content = LySdk.getInstance().getActivity().findViewById(android.R.id.content);
        content.addView(view);
    }

    /** Takes view off the screen. */
    protected void removeAdView(IAdParamInternal adParamInternal, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
