/*
 * Stand-in for the framework host's thread helper (com.brirator.framework, not in this
 * repository).
 */
package com.brirator.framework;

import android.os.Handler;
import android.os.Looper;

public class LyThread {
    /** A Handler on the main thread. */
    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
