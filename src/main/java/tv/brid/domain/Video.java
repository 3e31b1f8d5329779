/*
 * A plain holder filled from the API answer. Apart from setToken, its state is only read through
 * getters, and getDrmConfig and getDrmConfigVO return the same field. getDefaultVideoUrl is the
 * one method with logic: it picks a single rendition URL from the Source by a fixed preference
 * order.
 */
package tv.brid.domain;

import java.util.List;

/**
 * One video of a playlist: its metadata, renditions, storyboard tracks and DRM settings.
 */
public class Video {

    private int id;
    private String name;
    private String description;
    /**
     * Duration is held as text; nothing here parses it.
     */
    private String duration;
    private String image;
    private String thumbnail;
    private Snapshots snapshots;
    private String credits;
    private String origin_video;
    private String age_gate_id;
    /**
     * Primitive, so false when the answer lacks it.
     */
    private boolean monetize;
    private Source source;
    private DrmConfig drmConfig;
    private String dashUrl;
    private Channel channel;
    private List<Track> tracks;
    /**
     * Only written here, through setToken; this class has no getter for it.
     */
    private String token;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Snapshots getSnapshots() {
        return snapshots;
    }

    public String getCredits() {
        return credits;
    }

    public String getOrigin_video() {
        return origin_video;
    }

    public String getAge_gate_id() {
        return age_gate_id;
    }

    public boolean getMonetize() {
        return monetize;
    }

    public Source getSource() {
        return source;
    }

    public DrmConfig getDrmConfig() {
        return drmConfig;
    }

    public DrmConfig getDrmConfigVO() {
        return drmConfig;
    }

    public String getDashUrl() {
        return dashUrl;
    }

    public Channel getChannel() {
        return channel;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The URL played first: the first rendition present in the order streaming, hd, sd, ld, fhd,
     * hsd (the order of the rendition label shown for it), or null without a source.
     */
    public String getDefaultVideoUrl() {
        // A null source gives null. A source whose six renditions are all null falls through to
        // getHsd and also gives null.
        if (source == null) return null;
        if (source.getStreaming() != null) return source.getStreaming();
        // For example, with streaming null and both hd and ld set, the hd URL is returned and ld
        // is never reached.
        if (source.getHd() != null) return source.getHd();
        if (source.getSd() != null) return source.getSd();
        if (source.getLd() != null) return source.getLd();
        if (source.getFhd() != null) return source.getFhd();
        return source.getHsd();
    }
}
