package tv.brid.domain;

/**
 * Snapshot images of a video.
 */
public class Snapshots {

    /**
     * The ld image is the only snapshot this class keeps.
     */
    private String ld;

    public String getLd() {
        return ld;
    }
}
