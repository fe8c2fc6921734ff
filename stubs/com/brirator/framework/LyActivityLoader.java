/*
 * Stand-in for the framework host's activity loader (com.brirator.framework, not in this
 * repository): hands out request codes for startActivityForResult.
 */
package com.brirator.framework;

public class LyActivityLoader {
    private static int sLastRequestCode;

    /** A new code on each call, so that plug-ins can tell their results apart. */
    public static synchronized int getNewStartActivityRequestCode() {
        return 1000 + ++sLastRequestCode;
    }
}
