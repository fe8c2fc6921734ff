/*
 * Stand-in for the framework host's pay plug-in base (com.brirator.framework, not in this
 * repository): startPay is the host's call, onPayFinish hands the response to the host.
 */
package com.brirator.framework.pay;

import android.app.Activity;

public abstract class BasePayAgent {
    private boolean mInited;
    private PayCallback mPayCallback;

    public interface PayCallback {
        void onPayFinish(PayRequest payRequest, PayResponse payResponse);
    }

    public abstract boolean init(Activity activity);

    public boolean isInited() {
        return mInited;
    }

    protected void onInitFinish() {
        mInited = true;
    }

    /** Host call: pays payRequest and answers through callback. */
    public void startPay(Activity activity, PayRequest payRequest, PayCallback callback) {
        mPayCallback = callback;
        pay(activity, payRequest, new PayResponse());
    }

    protected abstract void pay(Activity activity, PayRequest payRequest, PayResponse payResponse);

    protected void onPayFinish(PayRequest payRequest, PayResponse payResponse) {
        if (mPayCallback != null) {
            mPayCallback.onPayFinish(payRequest, payResponse);
        }
    }

    public abstract String getName();

    public abstract String getPayType();

    public abstract int getPayAttribute();
}
