/*
 * Stand-in for the Mimo ad SDK (ad service, not available here): init becomes ready on a later
 * turn of the main looper, and fails for an empty app id.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {
    private static boolean sReady;
    private static boolean sDebug;
    private static boolean sStage;

    public static void setDebugOn() {
        sDebug = true;
    }

    public static void setStageOn() {
        sStage = true;
    }

    public static void init(Context context, final String appId, String appKey, String appToken,
                            final IMimoSdkListener listener) {
        sReady = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sReady = !TextUtils.isEmpty(appId);
                if (sReady) {
                    listener.onSdkInitSuccess();
                } else {
                    listener.onSdkInitFailed();
                }
            }
        });
    }

    public static boolean isSdkReady() {
        return sReady;
    }
}
