/*
 * Holds the player settings as Gson fills them from the API answer. With no naming annotations,
 * the field names, snake_case ones included, are the JSON keys. The boxed Boolean fields stay null
 * when a key is absent, while primitive fields default to false or 0, so callers can tell an unset
 * flag from one that is off. Only playlistPlayback has a setter and no getter, and getJsonObject
 * writes every field back out as JSON.
 */
package tv.brid.domain;

import com.google.gson.Gson;

/**
 * Player settings from the API answer: size, autoplay, ads, controls, branding and what happens
 * at the end of a video or playlist.
 */
public class Player {

    private int id;
    private int owner_id;
    private int width;
    private int height;
    /**
     * Held as strings, unlike width and height, which are ints. Nothing here parses them.
     */
    private String mobileWidth;
    private String mobileHeight;
    private boolean autoplay;
    private boolean autoplay_on_ad;
    private boolean autoplay_wifi_only;
    private boolean monetize;
    private boolean backfill_monetize;
    private boolean dont_stack_midrolls;
    private boolean autohide_ad_controls;
    private boolean force_muted;
    /**
     * Primitive, so an absent key leaves 0 rather than null.
     */
    private int start_volume;
    private String ad_schedule_id;
    private int adOffset;
    private int adFrequency;
    /**
     * Boxed from here to continueWithPreview. Null means the key was absent, which a primitive
     * boolean could not show.
     */
    private Boolean controls;
    private Boolean titleBar;
    private Boolean volume;
    private Boolean fullscreen;
    private Boolean playlistScreen;
    private Boolean shareScreen;
    private Boolean cogwheel;
    private Boolean pip;
    private Boolean shuffle;
    private Boolean unmute_button;
    private Boolean continueWithPreview;
    /**
     * Free-form strings. No values are checked here.
     */
    private String afterPlaylistEnd;
    private String videoPlayback;
    private Branding branding;
    /**
     * Written only through setPlaylistPlayback. When set, it appears in getJsonObject's output;
     * when null, Gson's default settings leave it out.
     */
    private String playlistPlayback;

    public int getId() {
        return id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMobileWidth() {
        return mobileWidth;
    }

    public String getMobileHeight() {
        return mobileHeight;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public boolean getAutoplay_on_ad() {
        return autoplay_on_ad;
    }

    public boolean getAutoplay_wifi_only() {
        return autoplay_wifi_only;
    }

    public boolean getMonetize() {
        return monetize;
    }

    public boolean getBackfill_monetize() {
        return backfill_monetize;
    }

    public boolean getDont_stack_midrolls() {
        return dont_stack_midrolls;
    }

    public boolean getAutohide_ad_controls() {
        return autohide_ad_controls;
    }

    public boolean getForce_muted() {
        return force_muted;
    }

    public int getStart_volume() {
        return start_volume;
    }

    public String getAd_schedule_id() {
        return ad_schedule_id;
    }

    public int getAdOffset() {
        return adOffset;
    }

    public int getAdFrequency() {
        return adFrequency;
    }

    public Boolean getControls() {
        return controls;
    }

    public Boolean getTitleBar() {
        return titleBar;
    }

    public Boolean getVolume() {
        return volume;
    }

    public Boolean getFullscreen() {
        return fullscreen;
    }

    public Boolean getPlaylistScreen() {
        return playlistScreen;
    }

    public Boolean getShareScreen() {
        return shareScreen;
    }

    public Boolean getCogwheel() {
        return cogwheel;
    }

    public Boolean getPip() {
        return pip;
    }

    public Boolean getShuffle() {
        return shuffle;
    }

    public Boolean getUnmute_button() {
        return unmute_button;
    }

    public Boolean getContinueWithPreview() {
        return continueWithPreview;
    }

    public String getAfterPlaylistEnd() {
        return afterPlaylistEnd;
    }

    public String getVideoPlayback() {
        return videoPlayback;
    }

    public Branding getBranding() {
        return branding;
    }

    /**
     * The only setter in the class. The value set here appears in the next getJsonObject output.
     */
    public void setPlaylistPlayback(String playlistPlayback) {
        this.playlistPlayback = playlistPlayback;
    }

    /**
     * These settings as JSON text, as handed to the web player page.
     */
    public String getJsonObject() {
        // Uses a new Gson with default settings on each call. Every non-transient field is written
        // under its own name and null fields are omitted, so unset Boolean flags and strings are
        // absent from the text.
        return new Gson().toJson(this);
    }
}
