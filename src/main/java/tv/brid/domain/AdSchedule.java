package tv.brid.domain;

import java.util.List;

/**
 * The ad schedule of a player, as the API answer carries it: the slots of the preroll, midroll
 * and postroll breaks and the midroll timing.
 */
public class AdSchedule {

    /**
     * Nothing in this class sets these fields, so each stays null unless the parsed answer holds
     * it.
     */
    private List<AdSlot> preroll;
    private List<AdSlot> midroll;
    private List<AdSlot> postroll;
    /**
     * Holds the midroll timing, read as BravivioData describes.
     */
    private BravivioData bravivioData;

    public List<AdSlot> getPreroll() {
        return preroll;
    }

    public List<AdSlot> getMidroll() {
        return midroll;
    }

    public List<AdSlot> getPostroll() {
        return postroll;
    }

    public BravivioData getBravivioData() {
        return bravivioData;
    }
}
