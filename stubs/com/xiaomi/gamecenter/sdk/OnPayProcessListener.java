/* Stand-in for the Mi game center SDK's pay listener (not available here). */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
