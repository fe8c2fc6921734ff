/*
 * Stand-in for the framework host's splash callback (com.brirator.framework, not in this
 * repository).
 */
package com.brirator.framework.ads.internal;

public interface IShowSplashCallback {
    /** The splash activity exists and its root layout can take the ad. */
    void show(SplashAdActivity splashAdActivity);
}
