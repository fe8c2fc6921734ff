/*
 * Stand-in for the framework host's market plug-in base (com.brirator.framework, not in this
 * repository). pay() is the host's call into the plug-in's pay agent.
 */
package com.brirator.framework.market;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brirator.framework.pay.BasePayAgent;
import com.brirator.framework.pay.PayRequest;

public abstract class BaseMarketAgent {
    private boolean mInited;

    public abstract boolean init(Activity activity);

    public boolean isInited() {
        return mInited;
    }

    protected void onInitFinish() {
        mInited = true;
    }

    protected BasePayAgent getPayAgent() {
        return null;
    }

    /** Host call: the game's pay request, answered through callback. */
    public void pay(Activity activity, PayRequest payRequest, BasePayAgent.PayCallback callback) {
        getPayAgent().startPay(activity, payRequest, callback);
    }

    public void applicationOnCreate(Application app) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public abstract String getName();
}
