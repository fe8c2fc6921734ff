/*
 * Stand-in for the framework host's splash activity (com.brirator.framework, not in this
 * repository): a full-screen root layout that a splash ad is shown in.
 */
package com.brirator.framework.ads.internal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class SplashAdActivity extends Activity {
    private static IShowSplashCallback sPendingCallback;

    private FrameLayout mRootLayout;
    private boolean mShowSuccess;

    /** The callback that the next SplashAdActivity hands itself to once created. */
    public static void setPendingCallback(IShowSplashCallback callback) {
        sPendingCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = new FrameLayout(this);
        setContentView(mRootLayout);
        IShowSplashCallback callback = sPendingCallback;
        sPendingCallback = null;
        if (callback != null) {
            callback.show(this);
        }
    }

    public FrameLayout getRootLayout() {
        return mRootLayout;
    }

    /** The ad is on screen. */
    public void onShowSuccess() {
        mShowSuccess = true;
    }

    public boolean isShowSuccess() {
        return mShowSuccess;
    }

    public void close() {
        finish();
    }
}
