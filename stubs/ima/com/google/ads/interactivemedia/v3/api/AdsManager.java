// Stand-in for the IMA SDK type AdsManager, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    /** Prepares the ad and reports LOADED. */
    void init(AdsRenderingSettings settings);

    /** Asks for the content to pause and plays the ad through the VideoAdPlayer. */
    void start();

    void pause();

    void resume();

    void destroy();

    /** The ad being played, or null when none is. */
    Ad getCurrentAd();

    VideoProgressUpdate getAdProgress();
}
