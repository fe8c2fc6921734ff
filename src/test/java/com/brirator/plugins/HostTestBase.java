/*
 * Shared Robolectric setup for the plug-in tests. Before each test it clears the static state of
 * the agents, the framework and the SDK classes, loads empty settings, builds a resumed activity
 * and attaches it with the application to LySdk. Subclasses then call settings to load their own
 * values and idle or idleFor to run main-looper work. They pass a Recorder in each AdParam, which
 * turns callbacks into strings that can be compared with a list.
 */
package com.brirator.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.brirator.framework.LySdk;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.IAdListener;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.framework.utils.SysConfig;
import com.brirator.plugins.ads.KscyunAdsAgent;
import com.brirator.plugins.ads.MiAdsAgent;
import com.brirator.plugins.ads.MiFeedAdsAgent;
import com.brirator.plugins.market.MiMarketAgent;
import com.brirator.plugins.market.MiPayAgent;
import com.melsatix.ad.sdk.KsyunAdSdk;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/** The host's part: settings, the application and an activity attached to the framework. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * Both are fresh for every test, set in setUpHost.
     */
    protected Application app;
    protected Activity activity;

    @Before
    public void setUpHost() throws Exception {
        // Robolectric keeps statics between tests: every singleton starts anew.
        for (Class<?> type : new Class<?>[]{MiMarketAgent.class, MiPayAgent.class, MiAdsAgent.class,
                MiFeedAdsAgent.class, KscyunAdsAgent.class, LySdk.class, MiCommplatform.class, MimoSdk.class,
                KsyunAdSdk.class, SplashAdActivity.class}) {
            // Every static field that is not final is cleared. A boolean becomes false because a
            // primitive field cannot take null; final statics are left as they are.
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        // No pairs means an empty Properties is loaded; tests that need values call settings again
        // with them.
        settings();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attached only after the activity exists, so agents that read LySdk see both from the
        // first call.
        LySdk.getInstance().attach(app, activity);
    }

    /** Loads key, value pairs as the game's settings. */
    protected static void settings(String... keysAndValues) {
        // Keys sit at even indexes and values at the next odd one. For example, settings("a", "1",
        // "b", "2") sets a=1 and b=2; an odd count throws on the last key.
        Properties properties = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        SysConfig.load(properties);
    }

    protected static void idle() {
        // Runs every main-looper task due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs each task that falls due, which
        // reaches delayed posts such as timeouts and retries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every callback of one ad, in order; errors as "onLoadFail 1001". */
    protected static class Recorder implements IAdListener {
        /**
         * Synchronized so that adds arriving from other threads are serialized.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Kept for tests that check the error's message or SDK message, not just its code.
         */
        AdError lastError;

        /**
         * Counts exact matches, so an error must be given with its code, as in "onLoadFail 1001".
         */
        int count(String event) {
            return Collections.frequency(events, event);
        }

        private void error(String event, AdError adError) {
            lastError = adError;
            events.add(event + " " + adError.getCode());
        }

        @Override
        public void onLoadSuccess() {
            events.add("onLoadSuccess");
        }

        @Override
        public void onLoadFail(AdError adError) {
            error("onLoadFail", adError);
        }

        @Override
        public void onShowSuccess() {
            events.add("onShowSuccess");
        }

        @Override
        public void onShowFailed(AdError adError) {
            error("onShowFailed", adError);
        }

        @Override
        public void onClicked() {
            events.add("onClicked");
        }

        @Override
        public void onClose() {
            events.add("onClose");
        }

        @Override
        public void onReward() {
            events.add("onReward");
        }
    }
}
