// Stand-in for the IMA SDK type AdsLoader, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdsLoadedListener(AdsLoadedListener listener);

    /** Fetches the request's ad tag; answers with an AdsManager or an AdErrorEvent. */
    void requestAds(AdsRequest request);

    void release();

    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
