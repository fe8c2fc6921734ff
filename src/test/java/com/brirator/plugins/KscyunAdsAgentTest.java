package com.brirator.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;

import com.brirator.framework.ads.AdParam;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.plugins.ads.KscyunAdsAgent;
import com.melsatix.ad.sdk.KsyunAdSdk;

import org.junit.Test;

import java.util.List;

/** The Kscyun reward video. */
public class KscyunAdsAgentTest extends HostTestBase {
    private static final String APP_ID = "ksc-app";
    private static final String SLOT = "slot";

    private final KscyunAdsAgent ksc = KscyunAdsAgent.getInstance();
    /**
     * Receives the callbacks of the param that opens the video.
     */
    private final Recorder opened = new Recorder();
    /**
     * A second param on the same slot that never opens, used to see which callbacks reach it.
     */
    private final Recorder waiting = new Recorder();

    @Test
    public void videoQueuedUntilInitIsPolledShownRewardedAndReloaded() {
        ksc.init(activity);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        ksc.requestAdSource(activity, new AdParam(APP_ID, null, null));
        AdParam video = new AdParam(APP_ID, SLOT, opened);
        AdParam other = new AdParam(APP_ID, SLOT, waiting);
        ksc.load(BaseAdAgent.VIDEO, activity, video);
        ksc.load(BaseAdAgent.VIDEO, activity, other);
        // Both loads come before the SDK's init has run, so nothing is loaded until the idle.
        assertFalse(KsyunAdSdk.getInstance().hasAd(SLOT));
        idle();
        assertTrue(KsyunAdSdk.getInstance().hasAd(SLOT));
        assertEquals(List.of("onLoadSuccess"), opened.events);

        ksc.open(BaseAdAgent.VIDEO, activity, video);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
        idleFor(15000);
        assertEquals(List.of("onLoadSuccess", "onShowSuccess", "onClicked", "onReward", "onClose"), opened.events);
        // The reward, click and close go only to the param that opened the ad.
        assertEquals(0, waiting.count("onReward") + waiting.count("onClicked") + waiting.count("onClose"));
        // The slot is loaded again after the close, and the poll reports it to the param still waiting.
        assertTrue(KsyunAdSdk.getInstance().hasAd(SLOT));
        int polled = waiting.count("onLoadSuccess");
        idleFor(2000);
        // Two seconds are enough for at least one more poll report to the waiting param.
        assertTrue(waiting.count("onLoadSuccess") > polled);
        // The opened param gets no poll reports after its show, so its list stays at five.
        assertEquals(5, opened.events.size());
    }

    @Test
    public void videoLoadedAfterInitUsesTheAppIdAndKeepsThePoll() {
        ksc.requestAdSource(activity, new AdParam(APP_ID, null, null));
        idle();
        ksc.load(BaseAdAgent.VIDEO, activity, new AdParam(APP_ID, SLOT, waiting));
        idle();
        assertEquals(List.of("onLoadSuccess"), waiting.events);
        idleFor(3000);
        // Three more seconds bring at least one further report, so the poll keeps running after
        // the first success.
        assertTrue(waiting.count("onLoadSuccess") > 1);
    }

    @Test
    public void loadAfterAFailedInitRetriesTheInit() {
        KsyunAdSdk.getInstance().setInitFail(true);
        ksc.requestAdSource(activity, new AdParam(APP_ID, null, null));
        idle();
        // The SDK works again before the load, so the load's retry of the init succeeds.
        KsyunAdSdk.getInstance().setInitFail(false);
        ksc.load(BaseAdAgent.VIDEO, activity, new AdParam(APP_ID, SLOT, waiting));
        idle();
        assertEquals(List.of("onLoadSuccess"), waiting.events);
    }

    @Test
    public void openWithoutAdFailsAndLoadsAgainAndFailedLoadsRetry() {
        ksc.requestAdSource(activity, new AdParam(APP_ID, null, null));
        idle();
        KsyunAdSdk.getInstance().setNoFill(true);
        AdParam video = new AdParam(APP_ID, SLOT, opened);
        ksc.open(BaseAdAgent.VIDEO, activity, video);
        idle();
        // With no fill, open reports 3002 and the slot stays empty.
        assertEquals(List.of("onShowFailed 3002"), opened.events);
        assertFalse(KsyunAdSdk.getInstance().hasAd(SLOT));

        KsyunAdSdk.getInstance().setNoFill(false);
        // The reload is due exactly 3000 ms later: nothing at 2999 ms, the ad at 3000 ms.
        idleFor(2999);
        assertFalse(KsyunAdSdk.getInstance().hasAd(SLOT));
        idleFor(1);
        assertTrue(KsyunAdSdk.getInstance().hasAd(SLOT));
        assertEquals("onLoadSuccess", opened.events.get(1));

        ksc.load(BaseAdAgent.VIDEO, activity, new AdParam("", SLOT, waiting));
        // An empty app id fails at once, with no idle needed.
        assertEquals(List.of("onLoadFail 1001"), waiting.events);
    }
}
