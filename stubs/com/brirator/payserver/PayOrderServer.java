/*
 * Replacement for the pay order server (not available here): HTTP on loopback, POST
 * /api/pay/mi with the pay agent's order request. A request with a product id and a positive
 * price gets fresh order numbers in the framework's JSON envelope; any other gets a not-success
 * envelope. Start: java ... com.brirator.payserver.PayOrderServer <port>
 */
package com.brirator.payserver;

import com.brirator.framework.utils.http.JsonModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class PayOrderServer {
    public static final String PATH = "/api/pay/mi";

    private final HttpServer mServer;
    private final AtomicLong mLastOrder = new AtomicLong(System.currentTimeMillis());

    /** Listens on loopback; port 0 takes a free one. */
    public PayOrderServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(PATH, this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        JsonModel answer;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            answer = answer(JsonParser.parseReader(body).getAsJsonObject());
        } catch (RuntimeException e) {
            answer = new JsonModel(1, "bad request", null);
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonModel answer(JsonObject request) {
        String productId = request.has("productId") ? request.get("productId").getAsString() : "";
        double price = request.has("price") ? Double.parseDouble(request.get("price").getAsString()) : 0;
        if (productId.isEmpty() || !(price > 0)) {
            return new JsonModel(1, "productId and a positive price are required", null);
        }
        long order = mLastOrder.incrementAndGet();
        JsonObject data = new JsonObject();
        data.addProperty("orderNum", "LY" + order);
        data.addProperty("miOrderNum", "MI" + order);
        return new JsonModel(JsonModel.CODE_SUCCESS, "success", data);
    }

    public static void main(String[] args) throws IOException {
        PayOrderServer server = new PayOrderServer(Integer.parseInt(args[0]));
        System.out.println("Pay order server on http://127.0.0.1:" + server.getPort() + PATH);
    }
}
