/*
 * Tests the Mi ad agent's init, ad source and every ad type through the MimoSdk class. readyParam
 * requests the ad source and idles so the SDK is ready before an ad is built. Each test drives
 * load, open, clicks and looper time, and compares the Recorder's list of callbacks, covering
 * timeouts, retries, error codes, the views the agent adds and removes, and the user params it
 * clears.
 */
package com.brirator.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brirator.framework.ads.AdParam;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.plugins.ads.MiAdsAgent;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Mi ads init, splash, interstitial, reward video and banner. */
public class MiAdsAgentTest extends HostTestBase {
    private static final String APP_ID = "mimo-app";

    private final MiAdsAgent ads = MiAdsAgent.getInstance();
    private final Recorder recorder = new Recorder();

    /**
     * The SDK is ready when this returns, so loads made with the param do not wait for init.
     */
    private AdParam readyParam(String placementId) {
        ads.requestAdSource(activity, new AdParam(APP_ID, null, null));
        idle();
        return new AdParam(APP_ID, placementId, recorder);
    }

    private View lastChild(ViewGroup group) {
        return group.getChildAt(group.getChildCount() - 1);
    }

    @Test
    public void initRequestsMissingPermissionsAndTheSdkInitsOncePerAppId() {
        // INTERNET is granted, so only the two missing permissions are requested, in the order
        // asserted.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ads.init(activity);
        assertTrue(ads.isInited());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        ads.requestAdSource(activity, new AdParam(APP_ID, null, null));
        // The SDK becomes ready only after the idle, not during the call.
        assertFalse(MimoSdk.isSdkReady());
        idle();
        assertTrue(MimoSdk.isSdkReady());
        ads.requestAdSource(activity, new AdParam(APP_ID, null, null));
        assertTrue(MimoSdk.isSdkReady());
        ads.requestAdSource(activity, new AdParam("other-app", null, null));
        // A different app id starts a new init, so the SDK is not ready right after it.
        assertFalse(MimoSdk.isSdkReady());

        ads.load(BaseAdAgent.SPLASH, activity, new AdParam("", "splash", recorder));
        // An empty app id fails at once with 1001.
        assertEquals(List.of("onLoadFail 1001"), recorder.events);
    }

    @Test
    public void initWithAllPermissionsRequestsNone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        ads.init(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void splashShowsInTheSplashActivityAndClosesIt() {
        // No ad source is requested here; load and open each report onLoadSuccess, which is why
        // two appear below.
        AdParam splash = new AdParam(APP_ID, "splash", recorder);
        ads.load(BaseAdAgent.SPLASH, activity, splash);
        ads.open(BaseAdAgent.SPLASH, activity, splash);
        idleFor(1000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not launch the recorded intent, so the splash activity is built from it
        // by hand.
        SplashAdActivity splashActivity = Robolectric.buildActivity(SplashAdActivity.class, started).setup().get();
        idle();
        assertTrue(splashActivity.isShowSuccess());
        splashActivity.getRootLayout().getChildAt(0).performClick();
        idleFor(5000);
        assertEquals(List.of("onLoadSuccess", "onLoadSuccess", "onShowSuccess", "onClicked", "onClose"), recorder.events);
        assertTrue(splashActivity.isFinishing());
        // Closing also empties the splash's root layout.
        assertEquals(0, splashActivity.getRootLayout().getChildCount());
    }

    @Test
    public void splashWaitsFourSecondsForTheSdkThenFails() {
        AdParam splash = new AdParam(APP_ID, "splash", recorder);
        // Opened with no ad source, so the splash waits for the SDK until the timeout.
        ads.open(BaseAdAgent.SPLASH, activity, splash);
        idleFor(3999);
        assertTrue(recorder.events.isEmpty());
        // The timeout is exactly 4000 ms: silent at 3999 ms, a failure at 4000 ms.
        idleFor(1);
        assertEquals(List.of("onLoadFail 1001"), recorder.events);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        AdParam interstitial = readyParam("interstitial");
        ads.load(BaseAdAgent.INTERSTITIAL, activity, interstitial);
        idle();
        ads.open(BaseAdAgent.INTERSTITIAL, activity, interstitial);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The ad view is the last child added to the decor view.
        View adView = lastChild(decor);
        adView.performClick();
        ads.close(BaseAdAgent.INTERSTITIAL, activity, interstitial);
        assertEquals(List.of("onLoadSuccess", "onShowSuccess", "onClicked", "onClose"), recorder.events);
        assertNull(adView.getParent());
        // Close also clears the ad kept in the param under "interstitialAd".
        assertNull(interstitial.getUserParam("interstitialAd"));

        // Shown again, it is dismissed after its display time.
        ads.load(BaseAdAgent.INTERSTITIAL, activity, interstitial);
        idle();
        ads.open(BaseAdAgent.INTERSTITIAL, activity, interstitial);
        // Five seconds pass the display time, after which the ad closes itself.
        idleFor(5000);
        assertEquals("onClose", recorder.events.get(recorder.events.size() - 1));
        assertNull(interstitial.getUserParam("interstitialAd"));
    }

    @Test
    public void interstitialFailuresRetryThenFail() {
        // The SDK's init fails after the agent's: nine retries a second apart, then 1001.
        AdParam waiting = new AdParam(APP_ID, "interstitial", recorder);
        ads.requestAdSource(activity, new AdParam(APP_ID, null, null));
        // An init with empty values and a listener that does nothing.
        MimoSdk.init(app, "", "", "", new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
            }

            @Override
            public void onSdkInitFailed() {
            }
        });
        ads.load(BaseAdAgent.INTERSTITIAL, activity, waiting);
        idleFor(8999);
        assertTrue(recorder.events.isEmpty());
        // Nine retries one second apart add up to 9000 ms, so the failure comes at 9000 ms and not
        // at 8999 ms.
        idleFor(1);
        assertEquals(List.of("onLoadFail 1001"), recorder.events);

        // Another app id gets the SDK ready. An empty placement fails: three reloads 3 s apart,
        // then 3001 with the SDK's message.
        Recorder failing = new Recorder();
        AdParam noAd = new AdParam("other-app", "", failing);
        ads.requestAdSource(activity, new AdParam("other-app", null, null));
        idle();
        ads.load(BaseAdAgent.INTERSTITIAL, activity, noAd);
        idleFor(8999);
        assertTrue(failing.events.isEmpty());
        // Three reloads 3 s apart also add up to 9000 ms.
        idleFor(1);
        assertEquals(List.of("onLoadFail 3001"), failing.events);
        assertNotNull(failing.lastError.getSdkMsg());

        // Open with no ready ad.
        ads.open(BaseAdAgent.INTERSTITIAL, activity, noAd);
        assertEquals("onShowFailed 3003", failing.events.get(1));
        assertEquals("no ad", failing.lastError.getMsg());
    }

    @Test
    public void videoRewardsWhenItCompletes() {
        AdParam video = readyParam("video");
        // Opened before any load, so there is no ready ad yet.
        ads.open(BaseAdAgent.VIDEO, activity, video);
        assertEquals(List.of("onShowFailed 3003"), recorder.events);
        ads.load(BaseAdAgent.VIDEO, activity, video);
        idle();
        ads.open(BaseAdAgent.VIDEO, activity, video);
        // A loaded video reports show success at once, without looper time.
        assertEquals(List.of("onShowFailed 3003", "onLoadSuccess", "onShowSuccess"), recorder.events);
        idleFor(15000);
        assertEquals(List.of("onShowFailed 3003", "onLoadSuccess", "onShowSuccess", "onReward", "onClose"), recorder.events);

        Recorder failing = new Recorder();
        ads.load(BaseAdAgent.VIDEO, activity, new AdParam(APP_ID, "", failing));
        idle();
        // A failed video load with an empty placement is reported as onShowFailed 3003, not as a
        // load failure.
        assertEquals(List.of("onShowFailed 3003"), failing.events);
    }

    @Test
    public void bannerContainerFollowsOrientationAndLeavesOnCloseOrFailure() {
        AdParam banner = readyParam("banner");
        ads.load(BaseAdAgent.BANNER, activity, banner);
        ads.open(BaseAdAgent.BANNER, activity, banner);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View container = lastChild(content);
        // The container on screen is the view kept under "bannerAdView".
        assertSame(banner.getUserParam("bannerAdView"), container);
        // In portrait the container is 400 dp by 54 dp, converted to pixels by dpToPx.
        assertEquals(MiAdsAgent.dpToPx(400), container.getLayoutParams().width);
        assertEquals(MiAdsAgent.dpToPx(54), container.getLayoutParams().height);
        ads.close(BaseAdAgent.BANNER, activity, banner);
        assertNull(container.getParent());
        assertEquals(List.of("onLoadSuccess", "onLoadSuccess", "onShowSuccess", "onClose"), recorder.events);

        // Switching to landscape changes the configuration, and the next open sizes the container
        // to 360 dp wide.
        RuntimeEnvironment.setQualifiers("land");
        ads.open(BaseAdAgent.BANNER, activity, banner);
        View landscape = lastChild(content);
        assertEquals(MiAdsAgent.dpToPx(360), landscape.getLayoutParams().width);

        Recorder failing = new Recorder();
        AdParam noAd = new AdParam(APP_ID, "", failing);
        ads.open(BaseAdAgent.BANNER, activity, noAd);
        // Taken before the idle, since the failure removes the container once the posted tasks
        // run.
        View failed = lastChild(content);
        idle();
        assertEquals(List.of("onShowFailed 3003"), failing.events);
        assertNull(failed.getParent());
    }
}
