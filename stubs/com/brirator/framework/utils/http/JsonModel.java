/*
 * Stand-in for the framework host's JSON envelope (com.brirator.framework, not in this
 * repository): {"code": 0, "msg": "...", "data": {...}}, code 0 meaning success. The pay order
 * server answers in it.
 */
package com.brirator.framework.utils.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonModel {
    public static final int CODE_SUCCESS = 0;

    private int code = -1;
    private String msg;
    private JsonElement data;

    private JsonModel() {
    }

    public JsonModel(int code, String msg, JsonElement data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /** A request body for the framework's servers. */
    public static JsonObject genRequestJsonObject() {
        return new JsonObject();
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /** The data object, or null when the envelope holds none. */
    public JsonObject getDataAsJsonObject() {
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
    }
}
