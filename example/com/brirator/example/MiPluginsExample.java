/*
 * The example: it does the host's part (the game and the framework) under Robolectric, drives
 * every job of the Mi plug-ins through the real agents and prints each callback and result.
 * Start: mvn -q test-compile exec:java@example -Dexec.args=example.properties
 * The game's exit through the SDK's dialog ends the game, so it comes last.
 */
package com.brirator.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brirator.framework.LySdk;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.AdParam;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.IAdListener;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.framework.pay.PayRequest;
import com.brirator.framework.pay.PayResponse;
import com.brirator.framework.utils.SysConfig;
import com.brirator.plugins.ads.KscyunAdsAgent;
import com.brirator.plugins.ads.MiAdsAgent;
import com.brirator.plugins.ads.MiFeedAdsAgent;
import com.brirator.plugins.market.MiLoginCallback;
import com.brirator.plugins.market.MiMarketAgent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.Reader;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;

/**
 * Runs the Mi and Kscyun plug-in agents end to end inside a Robolectric sandbox and prints what
 * they report. main stores the settings path in a system property and runs the nested Host test
 * with JUnitCore. Host's run() creates an instance and calls drive(). drive loads the settings
 * into SysConfig and attaches the application, then an activity, to LySdk. It then steps through
 * market init and login, the store jump, pay, the Mi and feed ads and the Kscyun video, and ends
 * with the game's exit. Between steps the shared main-looper shadow is idled so callbacks the
 * agents posted get delivered, and the app and activity fields set by drive serve every later
 * step.
 */
public class MiPluginsExample {
    /**
     * System property that carries the settings file path from main into the sandboxed run,
     * because JUnitCore runs Host by class and can pass it no arguments.
     */
    private static final String SETTINGS = "example.settings";
    /**
     * App id for the Mi ad source request and every Mi ad, feed included.
     */
    private static final String MI_AD_APP_ID = "example-mimo-app";
    /**
     * App id for the Kscyun source request and both Kscyun video params.
     */
    private static final String KSC_APP_ID = "example-kscyun-app";
    private static final String GAME_PACKAGE = "com.example.game";

    /**
     * Expects the settings file path as the first argument; without one, args[0] throws before
     * anything runs.
     */
    public static void main(String[] args) {
        System.setProperty(SETTINGS, args[0]);
        // JUnitCore runs Host under RobolectricTestRunner, so every Android class used below is
        // loaded inside the sandbox.
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            // Each failure's full stack trace is printed before the exit.
            System.out.println("FAILED: " + failure.getTrace());
        }
        // The exit status is 0 only when the Host test passed, which lets a script check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's sandbox, in which Android runs here. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            // The instance is created here, inside the sandbox, so the mainLooper field's
            // initializer can reach Robolectric's main looper.
            new MiPluginsExample().drive();
        }
    }

    /**
     * idle() runs the tasks the agents posted to the main thread; idleFor also moves the looper's
     * clock forward, which the timed ad steps rely on.
     */
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    /**
     * Set by drive before any step runs; the steps below read both fields.
     */
    private Application app;
    private Activity activity;

    /**
     * Order matters here. Settings reach SysConfig before any agent reads them. The application is
     * attached with a null activity so applicationOnCreate runs as at process start. Only then is
     * a resumed activity attached for the market and ad steps.
     */
    private void drive() throws Exception {
        Properties settings = new Properties();
        // Reads the path main stored; a missing file makes FileReader throw and fails the run.
        try (Reader reader = new FileReader(System.getProperty(SETTINGS))) {
            settings.load(reader);
        }
        SysConfig.load(settings);
        app = RuntimeEnvironment.getApplication();
        LySdk.getInstance().attach(app, null);

        print("== SDK setup at application start");
        MiMarketAgent market = MiMarketAgent.getInstance();
        market.applicationOnCreate(app);
        print("isSdkInited=" + market.isSdkInited());

        // setup() takes the activity through create, start and resume before it replaces the null
        // activity in LySdk.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LySdk.getInstance().attach(app, activity);

        print("== market init (Mi_login=" + SysConfig.getProperty("Mi_login") + ")");
        // init starts a login of its own, as the later prints show; the login below is asked while
        // that one is still pending.
        print("init=" + market.init(activity) + " isInited=" + market.isInited());
        print("== login asked again while the init's login runs");
        market.login(activity, loginPrinter());
        print("== exit before the login answers: the framework's default exit");
        LySdk.getInstance().exitGame();
        // getLatestAlertDialog returns the last alert dialog shown in the sandbox, here the one
        // exitGame just opened.
        AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        print("default exit dialog showing=" + exitDialog.isShowing() + "; the player cancels");
        // The negative button cancels the exit so the run can go on.
        exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Only during this idle do the posted login callbacks run, so the toast and isLogined read
        // next reflect the init's login.
        mainLooper.idle();
        print("init's login answered, toast: " + ShadowToast.getTextOfLatestToast() + " isLogined=" + market.isLogined());
        print("second init returns at once: " + market.init(activity));
        print("== login");
        market.login(activity, loginPrinter());
        // The idle delivers this login's answer to loginPrinter before the store step.
        mainLooper.idle();

        // These steps run while logged in, which the final exit needs in order to get the SDK's
        // dialog rather than the default one.
        jumpToStore(market);
        pay(market);
        miAds();
        kscyunVideo();

        print("== exit, logged in: the SDK's exit dialog; 10001 ends the game");
        LySdk.getInstance().exitGame();
        // The SDK's exit dialog and its result are handled during this idle.
        mainLooper.idle();
        // Printed only when control comes back from the exit.
        print("the game did not exit");
    }

    private void jumpToStore(MiMarketAgent market) {
        print("== store jump");
        LySdk sdk = LySdk.getInstance();
        // With nothing installed, these three results are the baseline for the second check below.
        print("no store installed: check 0=" + sdk.checkJumpMarket(0) + " 1=" + sdk.checkJumpMarket(1) + " 2=" + sdk.checkJumpMarket(2));
        // The device gets the game center, whose details page handles migamecenter: links.
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName details = new ComponentName("com.xiaomi.gamecenter", "com.xiaomi.gamecenter.Details");
        packageManager.addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("migamecenter");
        packageManager.addIntentFilterForActivity(details, filter);
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent that no registered activity resolves, so a jump to a store that is not
        // there shows up.
        shadowOf(app).checkActivities(true);
        print("game center installed: check 0=" + sdk.checkJumpMarket(0) + " 1=" + sdk.checkJumpMarket(1) + " 2=" + sdk.checkJumpMarket(2));

        // Mode 1 asks for the app store only, and only the game center is registered, so the
        // return value and the latest toast show how the agent reports that.
        print("execute 1 (app store only)=" + sdk.jumpMarket(activity, () -> print("onJumpReturn"), 1, GAME_PACKAGE, true)
                + " toast: " + ShadowToast.getTextOfLatestToast());
        // Mode 3 may fall back to the game center, whose migamecenter filter resolves, so an
        // activity is started for result.
        print("execute 3 (app store, else game center)=" + sdk.jumpMarket(activity, () -> print("onJumpReturn"), 3, GAME_PACKAGE, true));
        // Takes the intent started for result with its request code; the same code is fed back so
        // the agent can match the result to its jump.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        print("started for result, request code " + requestCode + "; the player comes back twice");
        // The same result is delivered twice to show how the agent reacts to a repeated return;
        // every onJumpReturn it fires is printed by the lambda.
        market.onActivityResult(activity, requestCode, Activity.RESULT_CANCELED, null);
        market.onActivityResult(activity, requestCode, Activity.RESULT_CANCELED, null);
        // Turns the check off again so the splash activity started in the ad steps is not checked
        // against the package manager.
        shadowOf(app).checkActivities(false);
    }

    private void pay(MiMarketAgent market) throws InterruptedException {
        print("== pay (order server " + SysConfig.getProperty("Mi_payUrl") + ")");
        // A one-slot array lets the lambda, which may only capture effectively final locals, hand
        // the response back.
        final PayResponse[] answer = new PayResponse[1];
        PayRequest request = new PayRequest("coins_60", "60 coins", "A pack of 60 coins", "6", 1, "", "player-1");
        market.pay(activity, request, (payRequest, payResponse) -> answer[0] = payResponse);
        // Polls every 20 ms for at most 20000 ms, that is 1000 rounds. The real sleep lets work
        // off the main thread progress, and idle delivers whatever was posted to the main looper.
        // If no answer comes in time, null is printed.
        for (int waited = 0; answer[0] == null && waited < 20000; waited += 20) {
            Thread.sleep(20);
            mainLooper.idle();
        }
        print("pay answered: " + answer[0]);
    }

    private void miAds() {
        print("== Mi ads init and ad source");
        MiAdsAgent ads = MiAdsAgent.getInstance();
        ads.init(activity);
        print("permissions requested: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Only the app id is set: this request readies the ad source and carries no placement or
        // listener.
        ads.requestAdSource(activity, new AdParam(MI_AD_APP_ID, null, null));
        // The empty app id makes this load fail, and adPrinter prints the error.
        ads.load(BaseAdAgent.SPLASH, activity, new AdParam("", "splash-placement", adPrinter("empty app id")));

        print("== Mi splash");
        AdParam splash = new AdParam(MI_AD_APP_ID, "splash-placement", adPrinter("splash"));
        ads.load(BaseAdAgent.SPLASH, activity, splash);
        ads.open(BaseAdAgent.SPLASH, activity, splash);
        // One second of looper time lets open start the splash activity.
        mainLooper.idleFor(Duration.ofSeconds(1));
        Intent splashIntent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the splash activity is
        // built by hand from the recorded intent.
        SplashAdActivity splashActivity = Robolectric.buildActivity(SplashAdActivity.class, splashIntent).setup().get();
        mainLooper.idle();
        // Clicking the root layout's first child reports onClicked; the five seconds that follow
        // let the splash close and finish.
        splashActivity.getRootLayout().getChildAt(0).performClick();
        mainLooper.idleFor(Duration.ofSeconds(5));
        print("splash activity finishing=" + splashActivity.isFinishing());

        print("== Mi interstitial");
        AdParam interstitial = new AdParam(MI_AD_APP_ID, "interstitial-placement", adPrinter("interstitial"));
        // Opening before the load prints the not-ready failure first; the video below follows the
        // same pattern.
        ads.open(BaseAdAgent.INTERSTITIAL, activity, interstitial);
        ads.load(BaseAdAgent.INTERSTITIAL, activity, interstitial);
        mainLooper.idle();
        ads.open(BaseAdAgent.INTERSTITIAL, activity, interstitial);
        // The shown interstitial is the last view added to the window's decor view; the click is
        // reported before close removes it.
        lastChild((ViewGroup) activity.getWindow().getDecorView()).performClick();
        ads.close(BaseAdAgent.INTERSTITIAL, activity, interstitial);

        print("== Mi reward video");
        AdParam video = new AdParam(MI_AD_APP_ID, "video-placement", adPrinter("video"));
        ads.open(BaseAdAgent.VIDEO, activity, video);
        ads.load(BaseAdAgent.VIDEO, activity, video);
        mainLooper.idle();
        ads.open(BaseAdAgent.VIDEO, activity, video);
        // Fifteen seconds of looper time let the video play through to its reward and close.
        mainLooper.idleFor(Duration.ofSeconds(15));

        print("== Mi banner");
        AdParam banner = new AdParam(MI_AD_APP_ID, "banner-placement", adPrinter("banner"));
        ads.load(BaseAdAgent.BANNER, activity, banner);
        ads.open(BaseAdAgent.BANNER, activity, banner);
        mainLooper.idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View container = lastChild(content);
        // Layout params are in pixels, and dividing by density gives dp. For example, 800 px at
        // density 2.0 prints 400.
        float density = app.getResources().getDisplayMetrics().density;
        print("banner container " + Math.round(container.getLayoutParams().width / density) + "x"
                + Math.round(container.getLayoutParams().height / density) + " dp on screen");
        ads.close(BaseAdAgent.BANNER, activity, banner);
        // The suite expects false here, since close takes the container out of its parent.
        print("banner container on screen after close=" + (container.getParent() != null));

        print("== Mi feed interstitial");
        MiFeedAdsAgent feed = MiFeedAdsAgent.getInstance();
        // The feed agent is a separate singleton with its own init, and it shows its interstitial
        // in a dialog.
        feed.init(activity);
        AdParam feedAd = new AdParam(MI_AD_APP_ID, "feed-placement", adPrinter("feed"));
        feed.load(BaseAdAgent.INTERSTITIAL, activity, feedAd);
        mainLooper.idle();
        feed.open(BaseAdAgent.INTERSTITIAL, activity, feedAd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("feed dialog showing=" + dialog.isShowing() + "; the player backs out");
        // Dismissing the dialog stands for the player backing out; the idle then delivers onClose.
        dialog.dismiss();
        mainLooper.idle();
    }

    private void kscyunVideo() {
        print("== Kscyun reward video");
        KscyunAdsAgent ksc = KscyunAdsAgent.getInstance();
        ksc.init(activity);
        print("permissions requested: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // This source request starts the SDK's init; the load waits for it, and the idle lets both
        // finish.
        ksc.requestAdSource(activity, new AdParam(KSC_APP_ID, null, null));
        AdParam video = new AdParam(KSC_APP_ID, "ksc-slot", adPrinter("kscyun video"));
        ksc.load(BaseAdAgent.VIDEO, activity, video);
        mainLooper.idle();
        ksc.open(BaseAdAgent.VIDEO, activity, video);
        // The video view is the last child of the content view. The click reports onClicked, and
        // 15 s let the video reward and close.
        lastChild((ViewGroup) activity.findViewById(android.R.id.content)).performClick();
        mainLooper.idleFor(Duration.ofSeconds(15));
        // A slot that was never loaded exercises the show-failure path, and one second gives its
        // posted callbacks time to run.
        ksc.open(BaseAdAgent.VIDEO, activity, new AdParam(KSC_APP_ID, "unloaded-slot", adPrinter("kscyun, no ad")));
        mainLooper.idleFor(Duration.ofSeconds(1));
    }

    /**
     * Views added without an index go last, so this is the most recently added view; getChildAt
     * gives null for an empty group.
     */
    private static View lastChild(ViewGroup group) {
        return group.getChildAt(group.getChildCount() - 1);
    }

    private static MiLoginCallback loginPrinter() {
        return (success, errorCode, errorMsg) -> print("onLoginFinish success=" + success + " code=" + errorCode + " msg=" + errorMsg);
    }

    /**
     * Prefixes every callback with name so the output of the different ads can be told apart;
     * errors are printed by concatenating the AdError.
     */
    private static IAdListener adPrinter(final String name) {
        return new IAdListener() {
            @Override
            public void onLoadSuccess() {
                print(name + ": onLoadSuccess");
            }

            @Override
            public void onLoadFail(AdError adError) {
                print(name + ": onLoadFail " + adError);
            }

            @Override
            public void onShowSuccess() {
                print(name + ": onShowSuccess");
            }

            @Override
            public void onShowFailed(AdError adError) {
                print(name + ": onShowFailed " + adError);
            }

            @Override
            public void onClicked() {
                print(name + ": onClicked");
            }

            @Override
            public void onClose() {
                print(name + ": onClose");
            }

            @Override
            public void onReward() {
                print(name + ": onReward");
            }
        };
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
