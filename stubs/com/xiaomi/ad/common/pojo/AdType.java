/* Stand-in for the Mimo ad SDK's ad types (ad service, not available here). */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_SPLASH,
    AD_INTERSTITIAL,
    AD_REWARDED_VIDEO,
    AD_BANNER,
    AD_STANDARD_NEWSFEED
}
