/*
 * Defines the player's event codes as string constants, grouped into player lifecycle, playback,
 * fullscreen, picture-in-picture, ad and error events. @Keep stops code shrinking from removing or
 * renaming the class and its fields. Each field is a public static final String initialized with a
 * literal, so Java inlines its value into every caller at compile time, and changing a value only
 * takes effect in callers that are recompiled.
 */
package tv.brid.sdk.player;

import androidx.annotation.Keep;

@Keep
public class PlayerEvents {

    // Base Player Events
    public static final String EVENT_PLAYER_INITIALIZED = "pinit";
    public static final String EVENT_PLAYER_LOADED = "pload";

    /**
     * Playback codes: code matching on these events compares string values, so renaming a constant
     * is harmless, but changing its string breaks any comparison against the old value.
     */
    public static final String EVENT_VIDEO_PLAY = "play";
    public static final String EVENT_VIDEO_PAUSE = "pause";
    public static final String EVENT_VIDEO_PROGRESS = "vprogress";
    public static final String EVENT_VIDEO_SEEK = "vseek";
    public static final String EVENT_VIDEO_BUFFERING = "buffering";
    public static final String EVENT_VIDEO_END = "end";
    public static final String EVENT_PLAYLIST_END = "playlistcomplete";
    public static final String EVENT_VIDEO_AUTOPLAY = "videoautoplay";

    /**
     * Paired request codes for opening and closing fullscreen.
     */
    public static final String EVENT_FULLSCREEN_OPEN_REQUESTED = "fsreq";
    public static final String EVENT_FULLSCREEN_CLOSE_REQUESTED = "fsendreq";

    /**
     * Paired codes for entering and leaving picture-in-picture.
     */
    public static final String EVENT_ENTER_PICTURE_IN_PICTURE = "enpip";
    public static final String EVENT_EXIT_PICTURE_IN_PICTURE = "expip";



    // Ad Events

    public static final String EVENT_AD_LOADED = "r";
    public static final String EVENT_AD_REQUEST = "r";
    /**
     * Ad codes mix one-letter values such as i, v, s and p with longer ones mostly prefixed ad, so
     * matching must use exact equality, not prefixes.
     */
    public static final String EVENT_AD_IMPRESSION = "i";
    public static final String EVENT_AD_COMPLETED = "v";
    public static final String EVENT_AD_RESUMED = "res";
    public static final String EVENT_AD_SKIPPED = "s";
    public static final String EVENT_AD_CONTENT_RESUME = "ares";
    public static final String EVENT_AD_LOADING_VPAID = "lvpaid";
    public static final String EVENT_AD_FIRST_QUARTILE = "adfirstq";
    public static final String EVENT_AD_MIDPOINT = "admid";
    public static final String EVENT_AD_THIRD_QUARTILE = "adthirdq";
    public static final String EVENT_AD_STARTED = "adstart";
    public static final String EVENT_AD_PAUSED = "p";
    public static final String EVENT_AD_TAPPED = "adtap";
    public static final String EVENT_ALL_ADS_COMPLETED = "adallscomp";
    public static final String EVENT_AD_BREAK_READY = "adbread";
    public static final String EVENT_AD_BREAK_STARTED = "adbstart";
    public static final String EVENT_AD_BREAK_ENDED = "adbend";
    public static final String EVENT_AD_BUFFERING = "adbuff";
    public static final String EVENT_AD_PROGRESS = "adprogres";
    public static final String EVENT_AD_PERIOD_STARTED = "adperstart";
    public static final String EVENT_AD_PERIOD_ENDED = "adperend";
    public static final String EVENT_AD_CLICKED = "adc";
    public static final String EVENT_AD_CONTENT_PAUSE_REQUESTED = "adcpreq";
    public static final String EVENT_AD_CUEPOINTS_CHANGED = "adcuechange";
    public static final String EVENT_AD_ICON_FALLBACK_IMAGE_CLOSED = "adicfallimgclos";
    public static final String EVENT_AD_ICON_TAPPED = "adictap";
    public static final String EVENT_AD_SKIPPABLE_STATE_CHANGED = "adskipstatchange";


    // Base Player Events
    public static final String EVENT_VIDEO_ERROR = "error";
    /**
     * Error codes for playback, network, CMS, protected-content and livestream failures, kept
     * apart from the ad error codes below.
     */
    public static final String EVENT_VIDEO_NETWORK_ERROR = "neterror";
    public static final String EVENT_VIDEO_LOAD_NETWORK_ERROR = "videoloadneterror";
    public static final String EVENT_VIDEO_FORMAT_ERROR = "neterror";
    public static final String EVENT_VIDEO_CMS_ERROR = "cmserror";
    public static final String EVENT_VIDEO_PROTECTED_ERROR = "pcerror";
    public static final String EVENT_VIDEO_LIVESTREAM_ERROR = "liveerror";


    // Ad Events

    public static final String EVENT_AD_ERROR = "ae";
    /**
     * Ad error codes, covering a single ad and fetching an ad break.
     */
    public static final String EVENT_AD_BREAK_FETCH_ERROR = "adbferror";

}
