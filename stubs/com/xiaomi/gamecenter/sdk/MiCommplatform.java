/*
 * Stand-in for the Mi game center SDK (sign-in and billing, not available here): the calls the
 * market and pay plug-ins make. Answers come on the main looper, as the SDK's would. Login
 * succeeds once Init has run; the exit dialog's player confirms (10001); pay answers unpaid.
 * Only a test's own call to the set...Answer methods changes an answer.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_EXECUTING = -18006;
    public static final int LOGIN_NOT_INITED = -102;
    public static final int EXIT_CONFIRMED = 10001;
    public static final int PAY_UNPAID = -18003;

    private static MiCommplatform sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MiAppInfo mAppInfo;
    private boolean mLoginExecuting;
    private int mLoginAnswer = LOGIN_SUCCESS;
    private int mExitAnswer = EXIT_CONFIRMED;
    private int mPayAnswer = PAY_UNPAID;

    public static void Init(Context context, MiAppInfo appInfo) {
        getInstance().mAppInfo = appInfo;
    }

    public static MiCommplatform getInstance() {
        if (sInstance == null) {
            sInstance = new MiCommplatform();
        }
        return sInstance;
    }

    /** For tests: the code an inited login answers with. */
    public void setLoginAnswer(int code) {
        mLoginAnswer = code;
    }

    /** For tests: the code the exit dialog answers with. */
    public void setExitAnswer(int code) {
        mExitAnswer = code;
    }

    /** For tests: the code pay answers with. */
    public void setPayAnswer(int code) {
        mPayAnswer = code;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        if (mLoginExecuting) {
            listener.finishLoginProcess(LOGIN_EXECUTING, null);
            return;
        }
        mLoginExecuting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoginExecuting = false;
                int code = mAppInfo == null ? LOGIN_NOT_INITED : mLoginAnswer;
                MiAccountInfo account = code == LOGIN_SUCCESS
                        ? new MiAccountInfo(mAppInfo.getAppId() + "-" + UUID.randomUUID(), UUID.randomUUID().toString())
                        : null;
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(mExitAnswer);
            }
        });
    }

    /**
     * In this stub miUniPay ignores buyInfo and answers mPayAnswer without showing any screen,
     * unlike the Mi SDK, which opens its payment screen for the order in buyInfo.
     */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(mPayAnswer);
            }
        });
    }
}
