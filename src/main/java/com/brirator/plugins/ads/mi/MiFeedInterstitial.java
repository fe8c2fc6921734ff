/*
 * A title-less dialog that hosts an ad view supplied by the caller and reports show and close to a
 * NativeTempInterstitialListener. The caller adds the ad view to getRootContainer() after show();
 * show() reports success and every dismissal reports close.
 */
package com.brirator.plugins.ads.mi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.brirator.framework.ads.internal.NativeTempInterstitialListener;
import com.brirator.framework.plugins.MiAds.R;

public class MiFeedInterstitial extends Dialog {
    Context mContext;
    NativeTempInterstitialListener mAdListener;
    ViewGroup mRootContainer;

    public MiFeedInterstitial(@NonNull Context context, @NonNull NativeTempInterstitialListener adListener) {
        super(context, R.style.mi_dialog);
        this.mContext = context;
        mAdListener = adListener;

        // Registered in the constructor so every dismissal, whether through destroy(), the back
        // key or any other caller, reaches onClose.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAdListener.onClose();
            }
        });

        initAdView();
    }

    protected View initAdView() {
        // requestWindowFeature has to run before setContentView, which is why the content is built
        // here in the constructor, before the dialog is ever shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        FrameLayout frameLayout = new FrameLayout(mContext);

        setContentView(frameLayout, layoutParams);

        // A FrameLayout that fills the window, kept so the caller can add the ad view to it.
        mRootContainer = frameLayout;
        return frameLayout;
    }

    public ViewGroup getRootContainer() {
        return mRootContainer;
    }

    @Override
    public void show() {
        super.show();
        mAdListener.onShowSuccess();
    }

    public void destroy() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }
}
