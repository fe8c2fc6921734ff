/*
 * Receives a login outcome: success flag, SDK code and message.
 */
package com.brirator.plugins.market;

public interface MiLoginCallback {
    void onLoginFinish(boolean success, int errorCode, String errorMsg);
}
