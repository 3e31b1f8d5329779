/*
 * Lists six autoplay mode constants; the enum itself carries no fields or behavior.
 */
package app.core;

public enum AutoplayMode {
    ONLY_AUTOPLAY,
    AUTOPLAY_IF_AD_PRESENT,
    AUTOPLAY_ON_WIFI_ONLY,
    AUTOPLAY_IF_AD_AND_WIFI,
    AUTOPLAY_NO_AD,
    AUTOPLAY_NONE;
}
