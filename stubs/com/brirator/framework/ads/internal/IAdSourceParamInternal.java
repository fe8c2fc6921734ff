/*
 * Stand-in for the framework host's ad source parameter type (com.brirator.framework, not in this
 * repository); the host's AdParam implements it.
 */
package com.brirator.framework.ads.internal;

public interface IAdSourceParamInternal {
    String getAppId();
}
