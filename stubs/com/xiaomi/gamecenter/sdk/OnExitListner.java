/* Stand-in for the Mi game center SDK's exit listener (not available here). */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
