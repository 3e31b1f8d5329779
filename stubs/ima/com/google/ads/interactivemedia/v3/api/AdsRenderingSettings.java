// Stand-in for the IMA SDK type AdsRenderingSettings, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

public interface AdsRenderingSettings {
    void setPlayAdsAfterTime(double seconds);

    void setEnablePreloading(boolean enablePreloading);
}
