package tv.brid.domain;

/**
 * Watermark settings: its position code, image and click-through link.
 */
public class Branding {

    /**
     * A boxed Integer, so a missing position stays null.
     */
    private Integer pos;
    private String img;
    private String url;

    public Integer getPos() {
        return pos;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
