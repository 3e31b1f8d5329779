// Stand-in for the IMA SDK type AdsManagerLoadedEvent, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
