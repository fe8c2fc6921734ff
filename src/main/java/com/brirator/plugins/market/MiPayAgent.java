/*
 * Pays through an order made on a server followed by the game-center SDK's payment. pay first
 * makes sure the user is logged in through MiMarketAgent. It then shows a progress dialog, posts
 * the product details as JSON to the order server, reads the two order numbers it returns and
 * passes them to miUniPay. Each path that ends, whether by login failure, a bad server reply, a
 * network error or the SDK result, fills payResponse and calls onPayFinish.
 */
package com.brirator.plugins.market;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brirator.framework.pay.BasePayAgent;
import com.brirator.framework.pay.PayRequest;
import com.brirator.framework.pay.PayResponse;
import com.brirator.framework.utils.SysConfig;
import com.brirator.framework.utils.http.HttpClient;
import com.brirator.framework.utils.http.HttpResponse;
import com.brirator.framework.utils.http.JsonModel;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiPayAgent extends BasePayAgent {
    public final static int PAYATTR = 2;
    public final static String PAYTYPE = "mi";

    private static MiPayAgent mInstance = null;

    public static MiPayAgent getInstance() {
        if (mInstance == null) {
            mInstance = new MiPayAgent();
        }

        return mInstance;
    }

    @Override
    public boolean init(Activity activity) {
        onInitFinish();
        return true;
    }

    @Override
    protected void pay(final Activity activity, final PayRequest payRequest, final PayResponse payResponse) {
        // When not logged in, it logs in first and stops here; a failed login finishes the payment
        // as an SDK failure.
        if (!MiMarketAgent.getInstance().isLogined()) {
            MiMarketAgent.getInstance().login(activity, new MiLoginCallback() {
                @Override
                public void onLoginFinish(boolean success, int errorCode, String errorMsg) {
                    if (!success) {
                        payResponse.setResultFail();
                        payResponse.setError_SDKPayFail();
                        payResponse.setErrorMsg("\u652f\u4ed8\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                        onPayFinish(payRequest, payResponse);
                    } else {
                        // After a successful login the flag is set, so this second call passes the
                        // check and goes on to the order request.
                        pay(activity, payRequest, payResponse);
                    }
                }
            });
            return;
        }

        // Dismissed as the first step of the HTTP callback, so it closes on every reply, success
        // or failure.
        final ProgressDialog dialog = ProgressDialog.show(activity, "\u63d0\u793a", "\u6b63\u5728\u83b7\u53d6\u9884\u652f\u4ed8\u8ba2\u5355...");
        // Starts from the framework's common request object and adds the product fields from
        // payRequest.
        JsonObject jsonObject = JsonModel.genRequestJsonObject();
        jsonObject.addProperty("productId", payRequest.getProductId());
        jsonObject.addProperty("productName", payRequest.getProductName());
        jsonObject.addProperty("productDesc", payRequest.getProductDesc());
        jsonObject.addProperty("price", payRequest.getPrice());
        jsonObject.addProperty("count", payRequest.getCount());
        jsonObject.addProperty("userCallbackUrl", payRequest.getUserCallbackUrl());
        jsonObject.addProperty("userData", payRequest.getUserData());

        String json = jsonObject.toString();
        String url = "";
        // Debug builds post to a different server than release builds: the Mi_payUrl setting
        // where it is set, else the given debug address.
        if (SysConfig.isDebug()) {
            url = SysConfig.getProperty("Mi_payUrl");
            if (TextUtils.isEmpty(url)) {
                url = "http://203.0.113.10:8087/api/pay/mi";
            }
        } else {
            url = "https://pay.example/api/pay/mi";
        }
        HttpClient httpClient = new HttpClient();
        httpClient.postAsync(url, json, new HttpClient.HttpCallback() {
            @Override
            public void onRequestFinish(HttpResponse response) {
                dialog.dismiss();
                // Only status 200 is parsed. An empty or malformed body, or a missing orderNum or
                // miOrderNum, throws into the catch below and ends as a parameter error.
                if (response.getCode() == 200) {
                    try {
                        Gson gson = new Gson();
                        JsonModel jsonModel = gson.fromJson(response.getBody(), JsonModel.class);
                        if (jsonModel.isSuccess()) {
                            JsonObject jsonObject = jsonModel.getDataAsJsonObject();
                            String orderNum = jsonObject.get("orderNum").getAsString();
                            payResponse.setOrderNum(orderNum);

                            String miOrderNum = jsonObject.get("miOrderNum").getAsString();

                            MiBuyInfo miBuyInfo = new MiBuyInfo();
                            // The server's miOrderNum is sent as the SDK's order id, and the
                            // framework's own orderNum goes along as user info.
                            miBuyInfo.setCpOrderId(miOrderNum);
                            miBuyInfo.setCpUserInfo(orderNum);
                            // The price string is parsed as a float and truncated toward zero:
                            // "6.9" gives 6 and "0.5" gives 0. A price that is not a number throws
                            // into the catch below.
                            miBuyInfo.setAmount((int) Float.parseFloat(payRequest.getPrice()));
                            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
                                @Override
                                public void finishPayProcess(int code) {
                                    // SDK code 0 is success, -18004 is cancel, and any other code
                                    // is an SDK pay failure; the raw code is stored in every case.
                                    if (code == 0) {
                                        payResponse.setResultSuccess();
                                    } else if (code == -18004) {
                                        payResponse.setResultCancel();
                                    } else {
                                        payResponse.setResultFail();
                                        payResponse.setError_SDKPayFail();
                                    }
                                    payResponse.setSdkCode(code);
                                    onPayFinish(payRequest, payResponse);
                                }
                            });
                        } else {
                            // The server replied but JsonModel.isSuccess() was false, so no SDK
                            // payment is started.
                            payResponse.setResultFail();
                            payResponse.setError_OrderNumFail_ParamError();
                            onPayFinish(payRequest, payResponse);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        payResponse.setResultFail();
                        payResponse.setError_OrderNumFail_ParamError();
                        onPayFinish(payRequest, payResponse);
                    }
                } else if (response.getCode() == 408 || response.getCode() == 504) {
                    payResponse.setResultFail();
                    payResponse.setError_OrderNumTimeout();
                    onPayFinish(payRequest, payResponse);
                } else {
                    payResponse.setResultFail();
                    payResponse.setError_OrderNumNetError();
                    onPayFinish(payRequest, payResponse);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "MiPay";
    }

    @Override
    public String getPayType() {
        return PAYTYPE;
    }

    @Override
    public int getPayAttribute() {
        return PAYATTR;
    }
}
