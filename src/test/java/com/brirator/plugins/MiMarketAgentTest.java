/*
 * Drives MiMarketAgent through LySdk's host calls and checks five things: SDK setup, init's
 * registrations and optional login, the mapping of login codes to messages, exit routing and store
 * jumps. Each test calls settings with key/value pairs, then the agent's entry points, and calls
 * idle before asserting on callbacks, toasts and dialogs. The login helper appends every login
 * callback to one list, so the assertions read results by call order within a test. The market
 * agent is the same singleton the host reaches through LySdk, so its state and LySdk's registered
 * handlers decide what the host calls see.
 */
package com.brirator.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.brirator.framework.LySdk;
import com.brirator.plugins.market.MiMarketAgent;
import com.brirator.plugins.market.MiPayAgent;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** SDK setup, market init, login, exit and store jump. */
public class MiMarketAgentTest extends HostTestBase {
    /**
     * Expected texts are compared exactly as escaped; LOGIN_OK is both the login callback's
     * message on code 0 and the toast shown after init's own login.
     */
    static final String LOGIN_OK = "\u767b\u5f55\u6210\u529f";
    static final String NO_APP_STORE = "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5c0f\u7c73\u5e94\u7528\u5546\u5e97";
    static final String NO_GAME_CENTER = "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5c0f\u7c73\u6e38\u620f\u4e2d\u5fc3";

    /**
     * getInstance gives the singleton, the same object whose handlers LySdk calls during exitGame
     * and the store jump checks.
     */
    private final MiMarketAgent market = MiMarketAgent.getInstance();
    /**
     * Each entry is "success code msg" from one login callback, so logins.get(n) is the n-th login
     * of the current test, counting from 0.
     */
    private final List<String> logins = new ArrayList<>();

    /**
     * Both Mi_appId and Mi_appKey are set before applicationOnCreate; the first test shows that an
     * empty key leaves the SDK uninitialized.
     */
    private void setUpSdk() {
        settings("Mi_appId", "app", "Mi_appKey", "key");
        market.applicationOnCreate(app);
    }

    private void login() {
        // The callback only appends, and idle runs before returning, so a test can read the newest
        // entry right after calling this.
        market.login(activity, (success, code, msg) -> logins.add(success + " " + code + " " + msg));
        idle();
    }

    @Test
    public void applicationStartSetsUpTheSdkOnlyWithBothKeys() {
        // An empty Mi_appKey means applicationOnCreate does not set up the SDK, and a login then
        // answers false with LOGIN_NOT_INITED.
        settings("Mi_appId", "app", "Mi_appKey", "");
        market.applicationOnCreate(app);
        assertFalse(market.isSdkInited());
        login();
        assertEquals("false " + MiCommplatform.LOGIN_NOT_INITED + " \u767b\u5f55\u5931\u8d25", logins.get(0));

        // Calling applicationOnCreate again with both keys sets up the SDK, and the second login,
        // entry 1, succeeds with code 0.
        setUpSdk();
        assertTrue(market.isSdkInited());
        login();
        assertEquals("true 0 " + LOGIN_OK, logins.get(1));
    }

    @Test
    public void initRegistersHandlersLogsInAndReturnsAtOnceTheSecondTime() {
        setUpSdk();
        // Mi_login "1" makes init start a login itself; the LOGIN_OK toast after idle shows that
        // it ran.
        settings("Mi_login", "1");
        assertTrue(market.init(activity));
        assertTrue(market.isInited());
        assertTrue(MiPayAgent.getInstance().isInited());
        idle();
        assertTrue(market.isLogined());
        assertEquals(LOGIN_OK, ShadowToast.getTextOfLatestToast());

        // With the app store package installed, checkJumpMarket(1) can only be true if init
        // registered the agent's jump handler with LySdk.
        PackageInfo appStore = new PackageInfo();
        appStore.packageName = "com.xiaomi.market";
        shadowOf(app.getPackageManager()).installPackage(appStore);
        assertTrue(LySdk.getInstance().checkJumpMarket(1));

        // A second init registers nothing anew and does not log in again.
        LySdk.getInstance().setJumpMarket(null);
        ShadowToast.reset();
        assertTrue(market.init(activity));
        idle();
        assertFalse(LySdk.getInstance().checkJumpMarket(1));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void loginCodesGiveTheirMessages() {
        setUpSdk();
        login();
        assertTrue(market.isLogined());
        // Entry 0 is the login with the default answer; codes -12, -1 and 0 then give entries 1, 2
        // and 3, in that order.
        int[] codes = {-12, -1, 0};
        for (int code : codes) {
            MiCommplatform.getInstance().setLoginAnswer(code);
            login();
        }
        assertEquals("false -12 \u53d6\u6d88\u767b\u5f55", logins.get(1));
        assertEquals("false -1 \u767b\u5f55\u5931\u8d25", logins.get(2));
        assertEquals("true 0 " + LOGIN_OK, logins.get(3));

        // A login asked while one runs answers at once.
        market.login(activity, null);
        login();
        assertEquals("false -18006 \u767b\u5f55\u64cd\u4f5c\u6b63\u5728\u8fdb\u884c\u4e2d", logins.get(4));
        // A failing login after the earlier successful ones turns isLogined back to false.
        MiCommplatform.getInstance().setLoginAnswer(-1);
        login();
        assertFalse(market.isLogined());
    }

    @Test
    public void exitGoesThroughTheSdkOnlyWhenLoggedIn() {
        setUpSdk();
        // Before any login, exitGame shows a dialog instead of going through the SDK.
        market.init(activity);
        LySdk.getInstance().exitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        login();
        ShadowAlertDialog.reset();
        // Logged in, exit goes through the SDK; with exit answer 10002 no dialog appears, the
        // activity keeps running and no exit is confirmed.
        MiCommplatform.getInstance().setExitAnswer(10002);
        LySdk.getInstance().exitGame();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
        assertFalse(LySdk.getInstance().isExitConfirmed());
    }

    @Test
    public void storeJumpFollowsInstalledStoresFallsBackAndReturnsOnce() {
        // No setUpSdk here: init registers the jump handler even without the SDK, and
        // checkJumpMarket(0) is false until a store package is installed.
        market.init(activity);
        LySdk sdk = LySdk.getInstance();
        assertFalse(sdk.checkJumpMarket(0));
        PackageInfo appStore = new PackageInfo();
        appStore.packageName = "com.xiaomi.market";
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(appStore);
        assertTrue(sdk.checkJumpMarket(0) && sdk.checkJumpMarket(1));
        // Only types 0 and 1 report true with the app store installed; 2 and 5 stay false.
        assertFalse(sdk.checkJumpMarket(2) || sdk.checkJumpMarket(5));

        // No details page resolves: each type fails and tells which store is missing.
        shadowOf(app).checkActivities(true);
        List<String> returns = new ArrayList<>();
        // Type 2 fails with the NO_GAME_CENTER toast, while type 3 just below gives NO_APP_STORE,
        // and neither starts an activity.
        assertFalse(sdk.jumpMarket(activity, () -> returns.add("2"), 2, "game", true));
        assertEquals(NO_GAME_CENTER, ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.jumpMarket(activity, () -> returns.add("3"), 3, "game", true));
        assertEquals(NO_APP_STORE, ShadowToast.getTextOfLatestToast());
        ShadowActivity shadowActivity = shadowOf(activity);
        assertNull(shadowActivity.getNextStartedActivityForResult());

        // Now the app store's details page resolves: the game center falls back to it.
        ComponentName details = new ComponentName("com.xiaomi.market", "com.xiaomi.market.Details");
        packageManager.addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        packageManager.addIntentFilterForActivity(details, filter);
        assertTrue(sdk.jumpMarket(activity, () -> returns.add("4"), 4, "game", true));
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals("market://details?id=game", started.intent.getDataString());
        // Started in the game's task, so the result waits for the player's return.
        assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // A result with a different request code is ignored, the matching one runs the callback,
        // and a repeat of the matching code does not run it again, which leaves returns as just
        // "4".
        market.onActivityResult(activity, started.requestCode + 1, Activity.RESULT_OK, null);
        market.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null);
        market.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null);
        assertEquals(List.of("4"), returns);

        ShadowToast.reset();
        // With openDetail false, types 1 and 3 both succeed and show no toast.
        assertTrue(sdk.jumpMarket(activity, () -> returns.add("1"), 1, "game", false));
        assertTrue(sdk.jumpMarket(activity, () -> returns.add("3"), 3, "game", false));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
