package tv.brid.domain;

import java.util.List;

/**
 * The ad schedule of a player: ad slots for the preroll, midroll and postroll breaks, and the
 * midroll cue points.
 */
public class AdSchedule {

    private List<AdSlot> preroll;
    private List<AdSlot> midroll;
    private List<AdSlot> postroll;
    private BravivioData bravivio;

    public List<AdSlot> getPreroll() {
        return preroll;
    }

    public List<AdSlot> getMidroll() {
        return midroll;
    }

    public List<AdSlot> getPostroll() {
        return postroll;
    }

    public BravivioData getBravivio() {
        return bravivio;
    }
}
