/*
 * Stand-in for the framework host's ad error (com.brirator.framework, not in this repository).
 */
package com.brirator.framework.ads;

public class AdError {
    private final int mCode;
    private final String mMsg;
    private String mSdkMsg;

    public AdError(int code) {
        this(code, null);
    }

    public AdError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public void setSdkMsg(String sdkMsg) {
        mSdkMsg = sdkMsg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getSdkMsg() {
        return mSdkMsg;
    }

    @Override
    public String toString() {
        return "AdError{code=" + mCode + ", msg=" + mMsg + ", sdkMsg=" + mSdkMsg + "}";
    }
}
