package tv.brid.domain;

/**
 * One ad slot of a break; its mobile entry holds the ad sources tried in order.
 */
public class AdSlot {

    private Mobile mobile;

    public AdSlot(Mobile mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the Mobile given to the constructor, null included.
     */
    public Mobile getMobile() {
        return mobile;
    }
}
