/*
 * Lists the ad networks an engine can be typed as.
 */
package com.zalmevio.adsupport.common;

public enum ZalmevioAdsEngineType {
    MOPUB, IRONSOURCE, ADMOB
}
