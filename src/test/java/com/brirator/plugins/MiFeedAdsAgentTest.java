/*
 * Tests the Mi feed ad shown as an interstitial in a MiFeedInterstitial dialog. The first test
 * goes through init, ad source, load, open, click and dismissal, and checks the dialog's
 * fullscreen theme, that onClose arrives once, that the ad view is detached and that both user
 * params are cleared. The second collects the error codes for an open with no ad, an empty app id
 * and an empty placement.
 */
package com.brirator.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.TypedValue;
import android.view.View;

import com.brirator.framework.ads.AdParam;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.plugins.ads.MiFeedAdsAgent;
import com.brirator.plugins.ads.mi.MiFeedInterstitial;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The feed ad shown as an interstitial in MiFeedInterstitial. */
public class MiFeedAdsAgentTest extends HostTestBase {
    private final MiFeedAdsAgent feed = MiFeedAdsAgent.getInstance();
    private final Recorder recorder = new Recorder();

    @Test
    public void feedAdShowsInTheDialogAndADismissalClosesOnce() {
        feed.init(activity);
        assertTrue(feed.isInited());
        // The permission check is only that some request was made.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        feed.requestAdSource(activity, new AdParam("mimo-app", null, null));
        idle();

        AdParam ad = new AdParam("mimo-app", "feed", recorder);
        feed.load(BaseAdAgent.INTERSTITIAL, activity, ad);
        idle();
        feed.open(BaseAdAgent.INTERSTITIAL, activity, ad);
        MiFeedInterstitial dialog = (MiFeedInterstitial) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The ad view is the first child of the dialog's root container.
        View adView = dialog.getRootContainer().getChildAt(0);
        adView.performClick();
        TypedValue fullscreen = new TypedValue();
        // Resolves windowFullscreen in the dialog's theme; a true boolean means the dialog covers
        // the whole screen.
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.windowFullscreen, fullscreen, true);
        assertEquals(TypedValue.TYPE_INT_BOOLEAN, fullscreen.type);
        assertTrue(fullscreen.data != 0);

        dialog.dismiss();
        // The dismissal's close is delivered during this idle.
        idle();
        assertEquals(List.of("onLoadSuccess", "onShowSuccess", "onClicked", "onClose"), recorder.events);
        assertFalse(dialog.isShowing());
        assertNull(adView.getParent());
        assertNull(ad.getUserParam("interstitialAd"));
        // Both the ad and its dialog are dropped from the param, so a later open needs a new load.
        assertNull(ad.getUserParam("interstitialAdDialog"));
    }

    @Test
    public void feedFailuresReachTheListener() {
        feed.open(BaseAdAgent.INTERSTITIAL, activity, new AdParam("mimo-app", "feed", recorder));
        // Open with no load reports 3003 at once.
        assertEquals(List.of("onShowFailed 3003"), recorder.events);

        feed.load(BaseAdAgent.INTERSTITIAL, activity, new AdParam("", "feed", recorder));
        assertEquals("onLoadFail 1001", recorder.events.get(1));

        feed.requestAdSource(activity, new AdParam("mimo-app", null, null));
        idle();
        AdParam noAd = new AdParam("mimo-app", "", recorder);
        feed.load(BaseAdAgent.INTERSTITIAL, activity, noAd);
        idle();
        // With the SDK ready, an empty placement fails its load with 3000.
        assertEquals("onLoadFail 3000", recorder.events.get(2));
    }
}
