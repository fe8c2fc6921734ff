/*
 * Stand-in for the framework host's ad parameters (com.brirator.framework, not in this
 * repository): the host makes one per ad source and per ad placement.
 */
package com.brirator.framework.ads;

import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;

import java.util.HashMap;
import java.util.Map;

public class AdParam implements IAdParamInternal, IAdSourceParamInternal {
    private final String mAppId;
    private final String mAdPlacementId;
    private final IAdListener mAdListener;
    private final Map<String, Object> mUserParams = new HashMap<>();

    public AdParam(String appId, String adPlacementId, IAdListener adListener) {
        mAppId = appId;
        mAdPlacementId = adPlacementId;
        mAdListener = adListener;
    }

    @Override
    public IAdListener getAdListener() {
        return mAdListener;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public String getAdPlacementId() {
        return mAdPlacementId;
    }

    @Override
    public Object getUserParam(String key) {
        return mUserParams.get(key);
    }

    @Override
    public int getUserParamInt(String key, int defaultValue) {
        Object value = mUserParams.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Override
    public void setUserParam(String key, Object value) {
        mUserParams.put(key, value);
    }

    @Override
    public void removeUserParam(String key) {
        mUserParams.remove(key);
    }

    @Override
    public boolean hasParam(String key) {
        return mUserParams.containsKey(key);
    }
}
