package tv.brid.domain;

/**
 * The channel a video belongs to.
 */
public class Channel {

    /**
     * A primitive, so a missing id reads as 0.
     */
    private int id;

    public int getId() {
        return id;
    }
}
