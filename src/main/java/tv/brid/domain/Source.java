package tv.brid.domain;

/**
 * A video's rendition URLs: the adaptive stream and the fixed qualities from 240p (ld) to 1080p
 * (fhd).
 */
public class Source {

    /**
     * Any rendition may be null. Video.getDefaultVideoUrl takes the first one present in its own
     * order.
     */
    private String streaming;
    private String ld;
    private String sd;
    private String hsd;
    private String hd;
    private String fhd;

    public String getStreaming() {
        return streaming;
    }

    public String getLd() {
        return ld;
    }

    public String getSd() {
        return sd;
    }

    public String getHsd() {
        return hsd;
    }

    public String getHd() {
        return hd;
    }

    public String getFhd() {
        return fhd;
    }
}
