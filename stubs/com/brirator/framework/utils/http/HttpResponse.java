/*
 * Stand-in for the framework host's HTTP answer (com.brirator.framework, not in this repository).
 */
package com.brirator.framework.utils.http;

public class HttpResponse {
    private final int mCode;
    private final String mBody;

    public HttpResponse(int code, String body) {
        mCode = code;
        mBody = body;
    }

    /** The HTTP status, or -1 when no connection was made. */
    public int getCode() {
        return mCode;
    }

    public String getBody() {
        return mBody;
    }
}
