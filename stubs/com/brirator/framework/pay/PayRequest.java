/*
 * Stand-in for the framework host's pay request (com.brirator.framework, not in this repository).
 */
package com.brirator.framework.pay;

public class PayRequest {
    private final String mProductId;
    private final String mProductName;
    private final String mProductDesc;
    private final String mPrice;
    private final int mCount;
    private final String mUserCallbackUrl;
    private final String mUserData;

    /** price is in the currency's unit, as text ("6" or "6.9"). */
    public PayRequest(String productId, String productName, String productDesc, String price, int count,
                      String userCallbackUrl, String userData) {
        mProductId = productId;
        mProductName = productName;
        mProductDesc = productDesc;
        mPrice = price;
        mCount = count;
        mUserCallbackUrl = userCallbackUrl;
        mUserData = userData;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductDesc() {
        return mProductDesc;
    }

    public String getPrice() {
        return mPrice;
    }

    public int getCount() {
        return mCount;
    }

    public String getUserCallbackUrl() {
        return mUserCallbackUrl;
    }

    public String getUserData() {
        return mUserData;
    }
}
