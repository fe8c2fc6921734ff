/*
 * Stand-in for the framework host's pay response (com.brirator.framework, not in this
 * repository): the pay agent sets it, the host reads it.
 */
package com.brirator.framework.pay;

public class PayResponse {
    public static final int RESULT_NONE = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;
    public static final int RESULT_CANCEL = 3;

    public static final int ERROR_NONE = 0;
    public static final int ERROR_SDK_PAY_FAIL = 1;
    public static final int ERROR_ORDER_NUM_PARAM = 2;
    public static final int ERROR_ORDER_NUM_TIMEOUT = 3;
    public static final int ERROR_ORDER_NUM_NET = 4;

    private int mResult = RESULT_NONE;
    private int mError = ERROR_NONE;
    private String mErrorMsg;
    private String mOrderNum;
    private Integer mSdkCode;

    public void setResultSuccess() {
        mResult = RESULT_SUCCESS;
    }

    public void setResultFail() {
        mResult = RESULT_FAIL;
    }

    public void setResultCancel() {
        mResult = RESULT_CANCEL;
    }

    public void setError_SDKPayFail() {
        mError = ERROR_SDK_PAY_FAIL;
    }

    public void setError_OrderNumFail_ParamError() {
        mError = ERROR_ORDER_NUM_PARAM;
    }

    public void setError_OrderNumTimeout() {
        mError = ERROR_ORDER_NUM_TIMEOUT;
    }

    public void setError_OrderNumNetError() {
        mError = ERROR_ORDER_NUM_NET;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    public void setOrderNum(String orderNum) {
        mOrderNum = orderNum;
    }

    public void setSdkCode(int sdkCode) {
        mSdkCode = sdkCode;
    }

    public int getResult() {
        return mResult;
    }

    public int getError() {
        return mError;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    /** The SDK's pay code, or null when the SDK pay was not reached. */
    public Integer getSdkCode() {
        return mSdkCode;
    }

    @Override
    public String toString() {
        return "PayResponse{result=" + mResult + ", error=" + mError + ", errorMsg=" + mErrorMsg
                + ", orderNum=" + mOrderNum + ", sdkCode=" + mSdkCode + "}";
    }
}
