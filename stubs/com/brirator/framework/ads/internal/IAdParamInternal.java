/*
 * Stand-in for the framework host's ad parameter type (com.brirator.framework, not in this
 * repository); the host's AdParam implements it.
 */
package com.brirator.framework.ads.internal;

import com.brirator.framework.ads.IAdListener;

public interface IAdParamInternal {
    IAdListener getAdListener();

    String getAppId();

    String getAdPlacementId();

    Object getUserParam(String key);

    int getUserParamInt(String key, int defaultValue);

    void setUserParam(String key, Object value);

    void removeUserParam(String key);

    /** Whether key holds a user param. */
    boolean hasParam(String key);
}
