/*
 * Holds camelCase string names for ad lifecycle and ad analytics events as compile-time constants,
 * while @Keep stops shrinking from removing or renaming them.
 */
package tv.brid.sdk.player.listeners;

import androidx.annotation.Keep;

@Keep
public class AdEvents {

    public static final String AD_IMPRESSION = "adImpression";
    public static final String AD_PLAY = "playAd";
    public static final String AD_END = "adEnd";
    public static final String AD_ERROR = "adError";
    public static final String AD_UNIT_REQUEST = "adUnitRequest";
    public static final String AD_UNIT_COMPLETE = "adUnitComplete";
    public static final String AD_ERROR_ANALYTICS = "adErrorAnalytics";

}
