/*
 * Connects the framework's market layer to the game-center SDK (MiCommplatform).
 * applicationOnCreate starts the SDK from the Mi_appId and Mi_appKey settings. init then registers
 * an exit-game handler and a jump-to-store handler with LySdk, optionally logs in, and starts
 * MiPayAgent. login keeps the session id and a logged-in flag that the exit handler and MiPayAgent
 * read. Store jumps start an activity for result under one request code, and onActivityResult
 * fires the saved jump callback once when that code comes back.
 */
package com.brirator.plugins.market;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brirator.framework.LyActivityLoader;
import com.brirator.framework.LySdk;
import com.brirator.framework.market.BaseMarketAgent;
import com.brirator.framework.pay.BasePayAgent;
import com.brirator.framework.utils.SysConfig;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiMarketAgent extends BaseMarketAgent {

    private final static String TAG = "MiMarketAgent";

    private static MiMarketAgent mInstance = null;

    /**
     * Set to true by applicationOnCreate when both settings are present, and again by init.
     */
    private boolean m_isSdkInited = false;
    private boolean m_isLogined = false;
    /**
     * Stays -1 until init gets a fresh code from LyActivityLoader; both jump methods and
     * onActivityResult use it.
     */
    private int mJumpMarketRequestCode = -1;
    /**
     * Set only after a jump actually started an activity, and cleared once it has fired.
     */
    private LySdk.JumpMarketCallback mJumpMarketCallback;

    public static MiMarketAgent getInstance() {
        if (mInstance == null) {
            mInstance = new MiMarketAgent();
        }

        return mInstance;
    }

    /**
     * Set only on a successful login; a non-empty session sends exit through the SDK's exit flow
     * instead of the default one.
     */
    private String session;

    public boolean isSdkInited() {
        return m_isSdkInited;
    }

    public boolean isLogined() {
        return m_isLogined;
    }

    @Override
    protected BasePayAgent getPayAgent() {
        return MiPayAgent.getInstance();
    }

    @Override
    public boolean init(Activity activity) {
        // Returns early on repeat calls, so the handlers, the optional login and pay-agent setup
        // happen only once.
        if (isInited()) {
            return true;
        }
        LySdk.getInstance().setOpenExitGame(new Runnable() {
            @Override
            public void run() {
                // Without a session, exit falls back to the framework's default exit.
                if (!TextUtils.isEmpty(session)) {
                    // Takes the activity LySdk holds at exit time rather than the one passed to
                    // init.
                    final Activity activity = LySdk.getInstance().getActivity();
                    MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
                        @Override
                        public void onExit(int code) {
                            Log.e("TAG", "mi exit code = :" + code);
                            // Only exit code 10001 confirms the exit: it tells LySdk, finishes the
                            // activity and ends the process. Any other code leaves the game
                            // running.
                            if (code == 10001) {
                                LySdk.getInstance().onConfirmExitGame(true);
                                activity.finish();
                                System.exit(0);
                            }
                        }
                    });
                } else {
                    LySdk.getInstance().openDefaultExitGame();
                }
            }
        });

        // One request code for all jumps, so onActivityResult can tell results from these jumps
        // apart from other activity results.
        mJumpMarketRequestCode = LyActivityLoader.getNewStartActivityRequestCode();
        LySdk.getInstance().setJumpMarket(new LySdk.JumpMarketHandleInterface() {
            @Override
            public boolean checkJumpMarket(int jumpType) {
                // Type 0 accepts either app being installed, 1 only the app store, 2 only the game
                // center; any other type returns false.
                if (jumpType == 0) {
                    return checkJumpToAppStore() || checkJumpToGameCenter();
                } else if (jumpType == 1) {
                    return checkJumpToAppStore();
                } else if (jumpType == 2) {
                    return checkJumpToGameCenter();
                }
                return false;
            }

            @Override
            public boolean executeJumpMarket(Activity activity, LySdk.JumpMarketCallback jumpMarketCallback, int jumpType, String appId, boolean openDetail) {
                boolean ret = false;
                // Types 1 and 2 try a single target. Type 3 tries the app store and then the game
                // center, and type 4 tries them the other way round. A toast is shown when nothing
                // launched, and any other type, 0 included, launches nothing and returns false.
                if (jumpType == 1) {
                    try {
                        ret = jumpToAppStore(activity, appId, openDetail);
                        if (!ret) {
                            Toast.makeText(activity, "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5c0f\u7c73\u5e94\u7528\u5546\u5e97", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable throwable) {
                        //Nothing
                    }
                } else if (jumpType == 2) {
                    try {
                        ret = jumpToGameCenter(activity, appId, openDetail);
                        if (!ret) {
                            Toast.makeText(activity, "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5c0f\u7c73\u6e38\u620f\u4e2d\u5fc3", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable throwable) {
                        //Nothing
                    }
                } else if (jumpType == 3) {
                    try {
                        ret = jumpToAppStore(activity, appId, openDetail);
                        if (!ret) {
                            ret = jumpToGameCenter(activity, appId, openDetail);
                        }
                        if (!ret) {
                            Toast.makeText(activity, "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5c0f\u7c73\u5e94\u7528\u5546\u5e97", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable throwable) {
                        //Nothing
                    }
                } else if (jumpType == 4) {
                    try {
                        ret = jumpToGameCenter(activity, appId, openDetail);
                        if (!ret) {
                            ret = jumpToAppStore(activity, appId, openDetail);
                        }
                        if (!ret) {
                            Toast.makeText(activity, "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5c0f\u7c73\u6e38\u620f\u4e2d\u5fc3", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable throwable) {
                        //Nothing
                    }
                }
                // The callback is kept only when an activity was started, since only then can
                // onActivityResult fire it.
                if (ret) {
                    mJumpMarketCallback = jumpMarketCallback;
                }
                return ret;
            }
        });

        // Setting Mi_login to 1 logs in during init. The outcome is only shown as a toast of the
        // callback's message, which is set on success as well as on failure.
        int mi_login = SysConfig.getPropertyInt("Mi_login", 0);
        if (mi_login == 1) {
            login(activity, new MiLoginCallback() {
                @Override
                public void onLoginFinish(boolean success, int errorCode, String errorMsg) {
                    LySdk.getInstance().showToast(errorMsg);
                }
            });
        }

        m_isSdkInited = true;
        onInitFinish();
        // The pay agent is started last, after this agent has reported init finished.
        MiPayAgent.getInstance().init(activity);
        return true;
    }

    public void login(final Activity activity, final MiLoginCallback callback) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                // Code 0 is success; it keeps the session id and sets the logged-in flag before
                // calling back.
                if (code == 0) {
                    MiMarketAgent.this.session = miAccountInfo.getSessionId();
                    m_isLogined = true;
                    if (callback != null) {
                        callback.onLoginFinish(true, code, "\u767b\u5f55\u6210\u529f");
                    }
                } else {
                    // Any other code clears the flag. Codes -18006 and -12 get their own messages
                    // and all others a general one; a null callback is allowed in both branches.
                    m_isLogined = false;
                    String loginMsg = "\u767b\u5f55\u5931\u8d25";
                    if (code == -18006) {
                        loginMsg = "\u767b\u5f55\u64cd\u4f5c\u6b63\u5728\u8fdb\u884c\u4e2d";
                    } else if (code == -12) {
                        loginMsg = "\u53d6\u6d88\u767b\u5f55";
                    }

                    if (callback != null) {
                        callback.onLoginFinish(false, code, loginMsg);
                    }
                }
            }
        });
    }

    private boolean checkJumpToAppStore() {
        return LySdk.getInstance().checkAppInstalled("com.xiaomi.market");
    }


    private boolean checkJumpToGameCenter() {
        return LySdk.getInstance().checkAppInstalled("com.xiaomi.gamecenter");
    }

    /**
     * Asks the app-store package to open a details page with the id query parameter. It returns
     * true once startActivityForResult does not throw ActivityNotFoundException, and other
     * exceptions reach the caller.
     */
    private boolean jumpToAppStore(Activity activity, String appid, boolean openDetail) {
        try {
            Uri uri = new Uri.Builder()
                    .scheme("market")
                    .authority("details")
                    .appendQueryParameter("id", appid)
                    .build();

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.xiaomi.market");

            activity.startActivityForResult(intent, mJumpMarketRequestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the game-center package to open a details page with pkgname set to appid and
     * autoinstall set to "1" when openDetail is true, else "0"; same return rule as
     * jumpToAppStore.
     */
    private boolean jumpToGameCenter(Activity activity, String appid, boolean openDetail) {
        try {
            Uri uri = new Uri.Builder()
                    .scheme("migamecenter")
                    .authority("details")
                    .appendQueryParameter("pkgname", appid)
                    .appendQueryParameter("autoinstall", openDetail ? "1" : "0")
                    .build();

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.xiaomi.gamecenter");

            activity.startActivityForResult(intent, mJumpMarketRequestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public void applicationOnCreate(Application app) {
        String appId = SysConfig.getProperty("Mi_appId");
        String appKey = SysConfig.getProperty("Mi_appKey");
        // Both settings must be non-empty; otherwise the SDK is not started here and the flag is
        // left as it was.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            MiAppInfo appInfo = new MiAppInfo();
            appInfo.setAppId(appId);
            appInfo.setAppKey(appKey);

            MiCommplatform.Init(app, appInfo);
            m_isSdkInited = true;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Fires only for this agent's request code with a pending callback, and clears the
        // callback so it fires once per jump.
        if (mJumpMarketCallback != null && mJumpMarketRequestCode == requestCode) {
            mJumpMarketCallback.onJumpReturn();
            mJumpMarketCallback = null;
        }
    }

    @Override
    public String getName() {
        return "MiMarket";
    }
}
