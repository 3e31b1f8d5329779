package tv.brid.domain;

/**
 * A text track of a video; the "storyboard" kind points to the seek preview VTT.
 */
public class Track {

    /**
     * Compared as text; the "storyboard" kind marks the VTT that src points to.
     */
    private String kind;
    private String src;

    public String getKind() {
        return kind;
    }

    public String getSrc() {
        return src;
    }
}
