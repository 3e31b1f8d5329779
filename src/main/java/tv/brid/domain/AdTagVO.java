package tv.brid.domain;

/**
 * An ad tag: its id and VAST URL, which may hold [macro] placeholders.
 */
public class AdTagVO {

    /**
     * A boxed Integer, so a missing id stays null rather than reading 0.
     */
    private Integer id;
    private String url;

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
