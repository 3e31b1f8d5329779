package tv.brid.domain;

import java.util.List;

/**
 * The mobile entry of an ad slot: its ad sources, a waterfall tried in order.
 */
public class Mobile {

    private List<AdSource> adSources;

    public Mobile(List<AdSource> adSources) {
        this.adSources = adSources;
    }

    public List<AdSource> getAdSources() {
        return adSources;
    }

    /**
     * Replaces the waterfall on this slot; every holder of this Mobile sees the new list.
     */
    public void setAdSources(List<AdSource> adSources) {
        this.adSources = adSources;
    }
}
