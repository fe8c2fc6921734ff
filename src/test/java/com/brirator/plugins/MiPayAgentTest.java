/*
 * Checks the Mi pay path: market.pay hands the request to the pay agent, which logs in first, asks
 * the order server at Mi_payUrl for an order number and then pays through the SDK. The pay helper
 * polls for the PayCallback answer, running idle between sleeps, and asserts on the PayResponse's
 * result, error, SDK code and order number. The order numbers come either from a real
 * PayOrderServer or from a local HttpServer that gives a fixed status and body. Both servers are
 * created lazily, kept for the whole test, and stopped after it.
 */
package com.brirator.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirator.framework.pay.PayRequest;
import com.brirator.framework.pay.PayResponse;
import com.brirator.payserver.PayOrderServer;
import com.brirator.plugins.market.MiMarketAgent;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Pay through the pay order server and the SDK. */
public class MiPayAgentTest extends HostTestBase {
    private final MiMarketAgent market = MiMarketAgent.getInstance();
    /**
     * Created on first use by orderServerUrl and reused for each pay in the same test.
     */
    private PayOrderServer orderServer;
    private HttpServer cannedServer;
    /**
     * The handler reads these on every request, so cannedUrl can change the answer without
     * restarting the server.
     */
    private int cannedStatus;
    private String cannedBody;

    /**
     * Stopping both servers after each test frees their ports; stop(0) does not wait for open
     * exchanges.
     */
    @After
    public void stopServers() {
        if (orderServer != null) {
            orderServer.stop();
        }
        if (cannedServer != null) {
            cannedServer.stop(0);
        }
    }

    /**
     * Sets the Mi keys, debug and Mi_payUrl, runs init, then pays one item at the given price.
     */
    private PayResponse pay(String payUrl, String price) throws InterruptedException {
        settings("debug", "true", "Mi_appId", "app", "Mi_appKey", "key", "Mi_payUrl", payUrl);
        market.init(activity);
        // The lambda can only write to an effectively final holder, so the answer is kept in a
        // one-element array.
        final PayResponse[] answer = new PayResponse[1];
        market.pay(activity, new PayRequest("coins", "Coins", "60 coins", price, 1, "", "player"),
                (payRequest, payResponse) -> answer[0] = payResponse);
        // Polls every 10 ms for at most 10000 ms, about 1000 rounds, calling idle each time; null
        // is returned if no answer arrives in time.
        for (int waited = 0; answer[0] == null && waited < 10000; waited += 10) {
            Thread.sleep(10);
            idle();
        }
        return answer[0];
    }

    private String orderServerUrl() throws Exception {
        if (orderServer == null) {
            // Port 0 is passed and the URL is built from getPort, so the test does not fix a port.
            orderServer = new PayOrderServer(0);
        }
        return "http://127.0.0.1:" + orderServer.getPort() + PayOrderServer.PATH;
    }

    /** A server that answers every request with cannedStatus and cannedBody. */
    private String cannedUrl(int status, String body) throws Exception {
        cannedStatus = status;
        cannedBody = body;
        if (cannedServer == null) {
            // On loopback, port 0 takes a free ephemeral port and backlog 0 uses the system
            // default; the "/" context matches any path, including /api/pay/mi.
            cannedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            cannedServer.createContext("/", exchange -> {
                byte[] bytes = cannedBody.getBytes(StandardCharsets.UTF_8);
                // An empty body gives length 0, which HttpServer sends as a chunked body of
                // unknown length; closing the stream ends it.
                exchange.sendResponseHeaders(cannedStatus, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            cannedServer.start();
        }
        return "http://127.0.0.1:" + cannedServer.getAddress().getPort() + "/api/pay/mi";
    }

    @Test
    public void payLogsInFirstThenOrdersAndRecordsTheSdkAnswer() throws Exception {
        settings("Mi_appId", "app", "Mi_appKey", "key");
        market.applicationOnCreate(app);
        // The default SDK answer PAY_UNPAID gives RESULT_FAIL with ERROR_SDK_PAY_FAIL, after a
        // login and an order number starting "LY".
        PayResponse unpaid = pay(orderServerUrl(), "6.9");
        assertTrue(market.isLogined());
        assertEquals(PayResponse.RESULT_FAIL, unpaid.getResult());
        assertEquals(PayResponse.ERROR_SDK_PAY_FAIL, unpaid.getError());
        assertEquals(Integer.valueOf(MiCommplatform.PAY_UNPAID), unpaid.getSdkCode());
        assertTrue(unpaid.getOrderNum().startsWith("LY"));

        // Pay answer 0 succeeds with a new order number, and -18004 below ends in RESULT_CANCEL.
        MiCommplatform.getInstance().setPayAnswer(0);
        PayResponse paid = pay(orderServerUrl(), "6");
        assertEquals(PayResponse.RESULT_SUCCESS, paid.getResult());
        assertEquals(Integer.valueOf(0), paid.getSdkCode());
        assertTrue(!paid.getOrderNum().equals(unpaid.getOrderNum()));

        MiCommplatform.getInstance().setPayAnswer(-18004);
        assertEquals(PayResponse.RESULT_CANCEL, pay(orderServerUrl(), "6").getResult());
    }

    @Test
    public void aFailedLoginEndsThePay() throws Exception {
        // applicationOnCreate is not called in this test, so the login the pay starts with fails
        // and no order number is asked for.
        PayResponse response = pay(orderServerUrl(), "6");
        assertEquals(PayResponse.RESULT_FAIL, response.getResult());
        assertEquals(PayResponse.ERROR_SDK_PAY_FAIL, response.getError());
        assertEquals("\u652f\u4ed8\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01", response.getErrorMsg());
        assertNull(response.getOrderNum());
    }

    @Test
    public void orderAnswersOtherThanAnOrderEndThePayWithTheirError() throws Exception {
        settings("Mi_appId", "app", "Mi_appKey", "key");
        market.applicationOnCreate(app);
        // The order server refuses a price of 0.
        assertEquals(PayResponse.ERROR_ORDER_NUM_PARAM, pay(orderServerUrl(), "0").getError());
        // Even a 200 answer with code 0 and an orderNum of "1" ends with ERROR_ORDER_NUM_PARAM, as
        // does a body that is not JSON.
        assertEquals(PayResponse.ERROR_ORDER_NUM_PARAM,
                pay(cannedUrl(200, "{\"code\":0,\"data\":{\"orderNum\":\"1\"}}"), "6").getError());
        assertEquals(PayResponse.ERROR_ORDER_NUM_PARAM, pay(cannedUrl(200, "not json"), "6").getError());
        // Statuses 408 and 504 give ERROR_ORDER_NUM_TIMEOUT, and 500 gives ERROR_ORDER_NUM_NET.
        assertEquals(PayResponse.ERROR_ORDER_NUM_TIMEOUT, pay(cannedUrl(408, ""), "6").getError());
        assertEquals(PayResponse.ERROR_ORDER_NUM_TIMEOUT, pay(cannedUrl(504, ""), "6").getError());
        assertEquals(PayResponse.ERROR_ORDER_NUM_NET, pay(cannedUrl(500, ""), "6").getError());
        // The URL is built first, then the server is stopped so its port refuses connections;
        // setting cannedServer to null keeps stopServers from stopping it a second time.
        String closedPort = cannedUrl(200, "");
        cannedServer.stop(0);
        cannedServer = null;
        PayResponse noConnection = pay(closedPort, "6");
        assertEquals(PayResponse.RESULT_FAIL, noConnection.getResult());
        assertEquals(PayResponse.ERROR_ORDER_NUM_NET, noConnection.getError());
    }
}
