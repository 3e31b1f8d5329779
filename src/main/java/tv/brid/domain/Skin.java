/*
 * Carries a skin's icons as raw SVG strings with read-only getters. No constructor or setter
 * assigns the fields, so their values come from reflection-based deserialization of the API
 * answer.
 */
package tv.brid.domain;

/**
 * A custom player skin: its id and the SVG text of each control icon (null keeps the default
 * icon).
 */
public class Skin {

    /**
     * The only primitive field, so it is 0 rather than null when the answer lacks it.
     */
    private int id;
    private String playToggle;
    private String pause;
    private String fullscreenToggle;
    private String fullscreenOff;
    private String muteToggle;
    private String muted;
    private String openShare;
    private String openPlaylist;
    private String next;
    private String previous;
    private String rewind;
    private String repeat;

    public int getId() {
        return id;
    }

    public String getPlayToggle() {
        return playToggle;
    }

    public String getPause() {
        return pause;
    }

    public String getFullscreenToggle() {
        return fullscreenToggle;
    }

    public String getFullscreenOff() {
        return fullscreenOff;
    }

    public String getMuteToggle() {
        return muteToggle;
    }

    public String getMuted() {
        return muted;
    }

    public String getOpenShare() {
        return openShare;
    }

    public String getOpenPlaylist() {
        return openPlaylist;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public String getRewind() {
        return rewind;
    }

    public String getRepeat() {
        return repeat;
    }
}
