// Stand-in for the IMA SDK type AdEvent, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

/**
 * Event types only; IMA's AdEvent also offers getAd and getAdData, absent here.
 */
public interface AdEvent {
    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        AD_BREAK_ENDED,
        AD_BREAK_FETCH_ERROR,
        AD_BREAK_READY,
        AD_BREAK_STARTED,
        AD_BUFFERING,
        AD_PERIOD_ENDED,
        AD_PERIOD_STARTED,
        AD_PROGRESS,
        ALL_ADS_COMPLETED,
        CLICKED,
        COMPLETED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        FIRST_QUARTILE,
        LOADED,
        MIDPOINT,
        PAUSED,
        RESUMED,
        SKIPPED,
        STARTED,
        TAPPED,
        THIRD_QUARTILE
    }
}
